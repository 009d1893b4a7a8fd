/*
 * Pairs a numeric id with a ServerBook.Type, the key FileSystem uses to find a book's files.
 */
package com.galvato.poeziebieb;

import com.galvato.poeziebieb.server.ServerBook;

public interface Typable{
	public int getID();
	public ServerBook.Type getType();
}
