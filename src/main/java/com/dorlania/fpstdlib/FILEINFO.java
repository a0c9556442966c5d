/*
 * Holds a file's type, length, name length and name bytes, with the name buffer fixed at 20 bytes.
 */
package com.dorlania.fpstdlib;

@SuppressWarnings("WeakerAccess")
public class FILEINFO {
	public static final int EP_FILENAME_MAXLEN = 20;

	public int				dwFileType;
	public int				dwFileLen;
	public int				dwFileNameLen;
	public byte[]	pbFileName = new byte[EP_FILENAME_MAXLEN];		// 文件名字
}
