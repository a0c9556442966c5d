package com.dorlania.fpstdlib;

public final class R
{
	private R()
	{

	}
}
