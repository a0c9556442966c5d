package com.dorlania.fpstdlib;

/**
 * TPC命令描述类
 */
public class TPCCmd 
{

	/**
	 * CLA域
	 */
	public int CLA;

	/**
	 * INS域
	 */
	public int INS;

	/**
	 * P1域
	 */
	public int P1;

	/**
	 * P2域
	 */
	public int P2;


	/**
	 * LC域：命令数据的长度
	 */
	public int LC;

	/**
	 * LE域：期望响应数据的长度
	 */
	public int LE;
}
