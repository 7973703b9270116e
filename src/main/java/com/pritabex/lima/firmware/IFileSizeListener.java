/*
 * Callback interface through which an implementer receives a single int file size.
 */
package com.pritabex.lima.firmware;

public interface IFileSizeListener {
	public void onFileSize(int filesize);
}
