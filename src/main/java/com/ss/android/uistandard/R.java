package com.ss.android.uistandard;

public final class R {

	/**
	 * Contains definitions for string resources.
	 */
	public static final class string {
		public static final int app_name = 0x7f090061;

	}

	/**
	 * Contains color definitions.
	 */
	public static final class color {

		public static final int ssxinbaise1 = 0x7f0e02ba;

		public static final int ssxinbaise1_press = 0x7f0e02bb;

		public static final int ssxinbaise2 = 0x7f0e02bc;

		public static final int ssxinbaise2_press = 0x7f0e02bd;

		public static final int ssxinbaise3 = 0x7f0e02be;

		public static final int ssxinbaise3_press = 0x7f0e02bf;

		public static final int ssxinbaise4 = 0x7f0e02c0;

		public static final int ssxinbaise4_press = 0x7f0e02c1;

		public static final int ssxinheihui1 = 0x7f0e02c3;

		public static final int ssxinheihui10 = 0x7f0e02c4;

		public static final int ssxinheihui10_press = 0x7f0e02c5;

		public static final int ssxinheihui11 = 0x7f0e02c6;

		public static final int ssxinheihui1_press = 0x7f0e02c7;

		public static final int ssxinheihui2 = 0x7f0e02c8;

		public static final int ssxinheihui2_press = 0x7f0e02c9;

		public static final int ssxinheihui3 = 0x7f0e02ca;

		public static final int ssxinheihui3_press = 0x7f0e02cb;

		public static final int ssxinheihui4 = 0x7f0e02cc;

		public static final int ssxinheihui4_press = 0x7f0e02cd;

		public static final int ssxinheihui5 = 0x7f0e02ce;

		public static final int ssxinheihui5_press = 0x7f0e02cf;

		public static final int ssxinheihui6 = 0x7f0e02d0;

		public static final int ssxinheihui6_press = 0x7f0e02d1;

		public static final int ssxinheihui7 = 0x7f0e02d2;

		public static final int ssxinheihui7_press = 0x7f0e02d3;

		public static final int ssxinheihui8 = 0x7f0e02d4;

		public static final int ssxinheihui8_press = 0x7f0e02d5;

		public static final int ssxinheihui9 = 0x7f0e02d6;

		public static final int ssxinheihui9_press = 0x7f0e02d7;

		public static final int ssxinheise1 = 0x7f0e0004;

		public static final int ssxinheise1_press = 0x7f0e0005;

		public static final int ssxinheise2 = 0x7f0e02d8;

		public static final int ssxinheise2_press = 0x7f0e0006;

		public static final int ssxinheise3 = 0x7f0e0007;

		public static final int ssxinheise3_press = 0x7f0e0008;

		public static final int ssxinheise4 = 0x7f0e02d9;

		public static final int ssxinheise4_press = 0x7f0e02da;

		public static final int ssxinheise5 = 0x7f0e02db;

		public static final int ssxinheise5_press = 0x7f0e02dc;

		public static final int ssxinheise6 = 0x7f0e02dd;

		public static final int ssxinheise6_press = 0x7f0e02de;

		public static final int ssxinhongse1 = 0x7f0e0009;

		public static final int ssxinhongse1_press = 0x7f0e000a;

		public static final int ssxinhongse2 = 0x7f0e000b;

		public static final int ssxinhongse2_press = 0x7f0e000c;

		public static final int ssxinhuangse1 = 0x7f0e02df;

		public static final int ssxinjiangexian1 = 0x7f0e000d;

		public static final int ssxinjiangexian1_press = 0x7f0e000e;

		public static final int ssxinjiangexian2 = 0x7f0e02e0;

		public static final int ssxinjiangexian2_press = 0x7f0e02e1;

		public static final int ssxinjiangexian3 = 0x7f0e02e2;

		public static final int ssxinjiangexian3_press = 0x7f0e02e3;

		public static final int ssxinlanse1 = 0x7f0e000f;

		public static final int ssxinlanse1_press = 0x7f0e0010;

		public static final int ssxinlanse2 = 0x7f0e0011;

		public static final int ssxinlanse2_press = 0x7f0e0012;

		public static final int ssxinlanse3 = 0x7f0e02e4;

		public static final int ssxinlanse3_press = 0x7f0e02e5;

		public static final int ssxinlanse4 = 0x7f0e02e6;

		public static final int ssxinlanse4_press = 0x7f0e02e7;

		public static final int ssxinlvse1 = 0x7f0e02e8;

		public static final int ssxinmian1 = 0x7f0e0013;

		public static final int ssxinmian10 = 0x7f0e0014;

		public static final int ssxinmian10_night = 0x7f0e02e9;

		public static final int ssxinmian10_press = 0x7f0e0015;

		public static final int ssxinmian10_press_night = 0x7f0e02ea;

		public static final int ssxinmian11 = 0x7f0e0016;

		public static final int ssxinmian11_night = 0x7f0e02eb;

		public static final int ssxinmian11_press = 0x7f0e0017;

		public static final int ssxinmian11_press_night = 0x7f0e02ec;

		public static final int ssxinmian12 = 0x7f0e0018;

		public static final int ssxinmian12_night = 0x7f0e02ed;

		public static final int ssxinmian12_press = 0x7f0e0019;

		public static final int ssxinmian12_press_night = 0x7f0e02ee;

		public static final int ssxinmian13 = 0x7f0e001a;

		public static final int ssxinmian13_night = 0x7f0e02ef;

		public static final int ssxinmian13_press = 0x7f0e001b;

		public static final int ssxinmian13_press_night = 0x7f0e02f0;

		public static final int ssxinmian14 = 0x7f0e001c;

		public static final int ssxinmian14_night = 0x7f0e02f1;

		public static final int ssxinmian14_press = 0x7f0e001d;

		public static final int ssxinmian14_press_night = 0x7f0e02f2;

		public static final int ssxinmian15 = 0x7f0e001e;

		public static final int ssxinmian15_night = 0x7f0e02f3;

		public static final int ssxinmian15_night_press = 0x7f0e02f4;

		public static final int ssxinmian15_press = 0x7f0e001f;

		public static final int ssxinmian16 = 0x7f0e0020;

		public static final int ssxinmian16_night = 0x7f0e02f5;

		public static final int ssxinmian16_press = 0x7f0e0021;

		public static final int ssxinmian16_press_night = 0x7f0e02f6;

		public static final int ssxinmian17 = 0x7f0e0022;

		public static final int ssxinmian18 = 0x7f0e0023;

		public static final int ssxinmian18_night = 0x7f0e02f7;

		public static final int ssxinmian19 = 0x7f0e02f8;

		public static final int ssxinmian19_press = 0x7f0e02f9;

		public static final int ssxinmian1_disable = 0x7f0e0024;

		public static final int ssxinmian1_disable_night = 0x7f0e02fa;

		public static final int ssxinmian1_night = 0x7f0e02fb;

		public static final int ssxinmian1_press = 0x7f0e0025;

		public static final int ssxinmian1_press_night = 0x7f0e02fc;

		public static final int ssxinmian1_selected = 0x7f0e0026;

		public static final int ssxinmian1_selected_night = 0x7f0e02fd;

		public static final int ssxinmian2 = 0x7f0e0027;

		public static final int ssxinmian20 = 0x7f0e0028;

		public static final int ssxinmian21 = 0x7f0e02fe;

		public static final int ssxinmian2_night = 0x7f0e02ff;

		public static final int ssxinmian2_press = 0x7f0e0029;

		public static final int ssxinmian2_press_night = 0x7f0e0300;

		public static final int ssxinmian2_selected = 0x7f0e002a;

		public static final int ssxinmian2_selected_night = 0x7f0e0301;

		public static final int ssxinmian3 = 0x7f0e002b;

		public static final int ssxinmian3_night = 0x7f0e0302;

		public static final int ssxinmian3_press = 0x7f0e002c;

		public static final int ssxinmian3_press_night = 0x7f0e0303;

		public static final int ssxinmian3_pressed = 0x7f0e002d;

		public static final int ssxinmian3_selected = 0x7f0e002e;

		public static final int ssxinmian3_selected_night = 0x7f0e0304;

		public static final int ssxinmian4 = 0x7f0e002f;

		public static final int ssxinmian4_night = 0x7f0e0305;

		public static final int ssxinmian4_press = 0x7f0e0030;

		public static final int ssxinmian4_press_night = 0x7f0e0306;

		public static final int ssxinmian4_selected = 0x7f0e0031;

		public static final int ssxinmian4_selected_night = 0x7f0e0307;

		public static final int ssxinmian5 = 0x7f0e0032;

		public static final int ssxinmian5_night = 0x7f0e0308;

		public static final int ssxinmian5_press = 0x7f0e0033;

		public static final int ssxinmian5_press_night = 0x7f0e0309;

		public static final int ssxinmian6 = 0x7f0e0034;

		public static final int ssxinmian6_night = 0x7f0e030a;

		public static final int ssxinmian6_press = 0x7f0e0035;

		public static final int ssxinmian6_press_night = 0x7f0e030b;

		public static final int ssxinmian7 = 0x7f0e0036;

		public static final int ssxinmian7_night = 0x7f0e0310;

		public static final int ssxinmian7_press = 0x7f0e0037;

		public static final int ssxinmian7_press_night = 0x7f0e0311;

		public static final int ssxinmian8 = 0x7f0e0038;

		public static final int ssxinmian8_night = 0x7f0e0312;

		public static final int ssxinmian8_press = 0x7f0e0039;

		public static final int ssxinmian8_press_night = 0x7f0e0313;

		public static final int ssxinmian9 = 0x7f0e003a;

		public static final int ssxinmian9_night = 0x7f0e0314;

		public static final int ssxinmian9_press = 0x7f0e003b;

		public static final int ssxinmian9_press_night = 0x7f0e0315;

		public static final int ssxinnheise2 = 0x7f0e003c;

		public static final int ssxinxian1 = 0x7f0e003d;

		public static final int ssxinxian10 = 0x7f0e003e;

		public static final int ssxinxian10_night = 0x7f0e0316;

		public static final int ssxinxian11 = 0x7f0e003f;

		public static final int ssxinxian11_night = 0x7f0e0317;

		public static final int ssxinxian11_selected = 0x7f0e0040;

		public static final int ssxinxian12 = 0x7f0e0041;

		public static final int ssxinxian12_night = 0x7f0e0318;

		public static final int ssxinxian12_press = 0x7f0e0042;

		public static final int ssxinxian12_selected = 0x7f0e0319;

		public static final int ssxinxian1_disable = 0x7f0e0043;

		public static final int ssxinxian1_disable_night = 0x7f0e031a;

		public static final int ssxinxian1_night = 0x7f0e031b;

		public static final int ssxinxian1_press = 0x7f0e0044;

		public static final int ssxinxian1_press_night = 0x7f0e031c;

		public static final int ssxinxian1_selected = 0x7f0e0045;

		public static final int ssxinxian1_selected_night = 0x7f0e031d;

		public static final int ssxinxian2 = 0x7f0e0046;

		public static final int ssxinxian2_night = 0x7f0e031e;

		public static final int ssxinxian2_press = 0x7f0e0047;

		public static final int ssxinxian2_press_night = 0x7f0e031f;

		public static final int ssxinxian2_selected = 0x7f0e0048;

		public static final int ssxinxian2_selected_night = 0x7f0e0320;

		public static final int ssxinxian3 = 0x7f0e0049;

		public static final int ssxinxian3_night = 0x7f0e0321;

		public static final int ssxinxian3_press = 0x7f0e004a;

		public static final int ssxinxian3_press_night = 0x7f0e0322;

		public static final int ssxinxian3_selected = 0x7f0e004b;

		public static final int ssxinxian3_selected_night = 0x7f0e0323;

		public static final int ssxinxian4 = 0x7f0e004c;

		public static final int ssxinxian4_night = 0x7f0e0324;

		public static final int ssxinxian4_press = 0x7f0e004d;

		public static final int ssxinxian4_press_night = 0x7f0e0325;

		public static final int ssxinxian4_selected = 0x7f0e004e;

		public static final int ssxinxian4_selected_night = 0x7f0e0326;

		public static final int ssxinxian5 = 0x7f0e004f;

		public static final int ssxinxian5_night = 0x7f0e0327;

		public static final int ssxinxian5_press = 0x7f0e0050;

		public static final int ssxinxian5_press_night = 0x7f0e0328;

		public static final int ssxinxian5_selected = 0x7f0e0051;

		public static final int ssxinxian5_selected_night = 0x7f0e0329;

		public static final int ssxinxian6 = 0x7f0e0052;

		public static final int ssxinxian6_night = 0x7f0e032a;

		public static final int ssxinxian6_press = 0x7f0e0053;

		public static final int ssxinxian6_press_night = 0x7f0e032b;

		public static final int ssxinxian6_selected = 0x7f0e0054;

		public static final int ssxinxian6_selected_night = 0x7f0e032c;

		public static final int ssxinxian7 = 0x7f0e0055;

		public static final int ssxinxian7_night = 0x7f0e032d;

		public static final int ssxinxian7_press = 0x7f0e0056;

		public static final int ssxinxian7_press_night = 0x7f0e032e;

		public static final int ssxinxian8 = 0x7f0e0057;

		public static final int ssxinxian8_night = 0x7f0e032f;

		public static final int ssxinxian8_press = 0x7f0e0058;

		public static final int ssxinxian8_press_night = 0x7f0e0330;

		public static final int ssxinxian9 = 0x7f0e0059;

		public static final int ssxinxian9_night = 0x7f0e0331;

		public static final int ssxinyejianheise1 = 0x7f0e0332;

		public static final int ssxinyejianheise1_press = 0x7f0e0333;

		public static final int ssxinyejianheise2 = 0x7f0e0334;

		public static final int ssxinyejianheise2_press = 0x7f0e0335;

		public static final int ssxinyejianheise3 = 0x7f0e0336;

		public static final int ssxinyejianheise3_press = 0x7f0e0337;

		public static final int ssxinyejianhongse1 = 0x7f0e0338;

		public static final int ssxinyejianhongse1_press = 0x7f0e0339;

		public static final int ssxinyejianhongse2 = 0x7f0e033a;

		public static final int ssxinyejianhongse2_press = 0x7f0e033b;

		public static final int ssxinyejianhuangse1 = 0x7f0e033c;

		public static final int ssxinyejianjiangexian1 = 0x7f0e033d;

		public static final int ssxinyejianjiangexian1_press = 0x7f0e033e;

		public static final int ssxinyejianlanse1 = 0x7f0e033f;

		public static final int ssxinyejianlanse1_press = 0x7f0e0340;

		public static final int ssxinyejianlanse2 = 0x7f0e0341;

		public static final int ssxinyejianlanse2_press = 0x7f0e0342;

		public static final int ssxinyejianlvse1 = 0x7f0e0343;

		public static final int ssxinzi1 = 0x7f0e005a;

		public static final int ssxinzi10 = 0x7f0e005b;

		public static final int ssxinzi10_night = 0x7f0e0344;

		public static final int ssxinzi10_press = 0x7f0e005c;

		public static final int ssxinzi10_press_night = 0x7f0e0345;

		public static final int ssxinzi11 = 0x7f0e0346;

		public static final int ssxinzi11_night = 0x7f0e0347;

		public static final int ssxinzi12 = 0x7f0e005d;

		public static final int ssxinzi12_2_ssxinzi4_selector = 0x7f0e03ec;

		public static final int ssxinzi12_night = 0x7f0e0348;

		public static final int ssxinzi13 = 0x7f0e005e;

		public static final int ssxinzi13_night = 0x7f0e0349;

		public static final int ssxinzi14 = 0x7f0e005f;

		public static final int ssxinzi14_press = 0x7f0e0060;

		public static final int ssxinzi14_selector = 0x7f0e03ed;

		public static final int ssxinzi15 = 0x7f0e034a;

		public static final int ssxinzi1_disable = 0x7f0e0061;

		public static final int ssxinzi1_disable_night = 0x7f0e034b;

		public static final int ssxinzi1_night = 0x7f0e034c;

		public static final int ssxinzi1_press = 0x7f0e0062;

		public static final int ssxinzi1_press_night = 0x7f0e034d;

		public static final int ssxinzi1_selected = 0x7f0e0063;

		public static final int ssxinzi1_selected_night = 0x7f0e034e;

		public static final int ssxinzi1_selector = 0x7f0e03ee;

		public static final int ssxinzi2 = 0x7f0e0064;

		public static final int ssxinzi2_disable = 0x7f0e0065;

		public static final int ssxinzi2_disable_night = 0x7f0e034f;

		public static final int ssxinzi2_night = 0x7f0e0350;

		public static final int ssxinzi2_press = 0x7f0e0066;

		public static final int ssxinzi2_press_night = 0x7f0e0351;

		public static final int ssxinzi2_selected = 0x7f0e0067;

		public static final int ssxinzi2_selected_night = 0x7f0e0352;

		public static final int ssxinzi3 = 0x7f0e0068;

		public static final int ssxinzi3_night = 0x7f0e0353;

		public static final int ssxinzi3_press = 0x7f0e0069;

		public static final int ssxinzi3_press_night = 0x7f0e0354;

		public static final int ssxinzi3_selected = 0x7f0e006a;

		public static final int ssxinzi3_selected_night = 0x7f0e0355;

		public static final int ssxinzi4 = 0x7f0e006b;

		public static final int ssxinzi4_night = 0x7f0e0356;

		public static final int ssxinzi4_press = 0x7f0e006c;

		public static final int ssxinzi4_press_night = 0x7f0e0357;

		public static final int ssxinzi4_selected = 0x7f0e006d;

		public static final int ssxinzi4_selected_night = 0x7f0e0358;

		public static final int ssxinzi4_selector = 0x7f0e03f1;

		public static final int ssxinzi5 = 0x7f0e006e;

		public static final int ssxinzi5_night = 0x7f0e0359;

		public static final int ssxinzi5_press = 0x7f0e006f;

		public static final int ssxinzi5_press_night = 0x7f0e035a;

		public static final int ssxinzi5_selector = 0x7f0e03f2;

		public static final int ssxinzi6 = 0x7f0e0070;

		public static final int ssxinzi6_night = 0x7f0e035b;

		public static final int ssxinzi6_press = 0x7f0e0071;

		public static final int ssxinzi6_press_night = 0x7f0e035c;

		public static final int ssxinzi6_selector = 0x7f0e03f3;

		public static final int ssxinzi7 = 0x7f0e0072;

		public static final int ssxinzi7_night = 0x7f0e035d;

		public static final int ssxinzi7_press = 0x7f0e0073;

		public static final int ssxinzi7_press_night = 0x7f0e035e;

		public static final int ssxinzi8 = 0x7f0e0074;

		public static final int ssxinzi8_night = 0x7f0e035f;

		public static final int ssxinzi8_press = 0x7f0e0075;

		public static final int ssxinzi8_press_night = 0x7f0e0360;

		public static final int ssxinzi8_selector = 0x7f0e03f4;

		public static final int ssxinzi9 = 0x7f0e0076;

		public static final int ssxinzi9_night = 0x7f0e0361;

		public static final int ssxinzi9_press = 0x7f0e0077;

		public static final int ssxinzi9_press_night = 0x7f0e0362;

	}
}
