/*
 * Callback that receives the absolute path of a file once saving finishes.
 */
package com.ixravio.falloutchat.util;

public interface StorageCompleteListener {
	void onCompleteStorage(String path);
}
