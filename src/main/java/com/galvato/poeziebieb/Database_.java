/*
 * Extends the Database bean and keeps the context it was built or rebound with; the empty init_
 * runs after both.
 */
package com.galvato.poeziebieb;

import android.content.Context;

public final class Database_
  extends Database
{
  private Context context_;
  
  private Database_(Context context)
  {
    super(context);
    this.context_ = context;
    init_();
  }
  
  public static Database_ getInstance_(Context context)
  {
    // Each call builds a new instance with its own helper and open database.
    return new Database_(context);
  }
  
  public void rebind(Context context)
  {
    this.context_ = context;
    init_();
  }
  
  private void init_() {}
}
