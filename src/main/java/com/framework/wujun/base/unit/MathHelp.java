package com.framework.wujun.base.unit;

import java.util.Random;

public class MathHelp {
	/**
	 * 随机数
	 * @param bnum 不包括此数字
	 * @param snum 包括此数字
	 * @return
	 */
	public static int getRoundNumber(int bnum,int snum){
		Random random=new Random();
		// Result lies in [snum, bnum), e.g. (10, 3) gives 3..9; bnum must exceed snum or nextInt
		// throws.
		int result=random.nextInt(bnum - snum)+snum;
		return result;
	}
}
