/*
 * Typable holding a fixed type and id, built inline where FileSystem needs a key for a book file.
 */
package com.galvato.poeziebieb;

import com.galvato.poeziebieb.server.ServerBook;

public class QuickTypable implements Typable{

	ServerBook.Type type;
	int id;
	public QuickTypable(ServerBook.Type type,int id){
		this.id=id;
		this.type=type;
	}
	@Override
	public int getID() {
		return id;
	}

	@Override
	public ServerBook.Type getType() {
		return type;
	}

}
