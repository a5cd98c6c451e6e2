/*
 * Encodes bytes to standard Base64 (A-Z, a-z, 0-9, '+', '/', with '=' padding) and decodes it
 * back. encode turns each 3-byte group into 4 characters and pads a final partial group. decode
 * strips characters outside the alphabet, sizes its output from the trailing '=' count, decodes
 * every group but the last in a loop, and then decodes the last group according to its padding.
 * encodeTable maps a 6-bit value to its character, and decodeTable maps a character code back.
 */
package cn.evledex.maillauncher.util;

/**
 * 该类用于对数据进行Base64编码
 */
public class Base64
{

	/**
	 * 根据Base64的规则建立的编码列表
	 */
	private static final byte[] encodeTable = { (byte) 'A', (byte) 'B',
			(byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
			(byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
			(byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q',
			(byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V',
			(byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a',
			(byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
			(byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k',
			(byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
			(byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u',
			(byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
			(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
			(byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
			(byte) '+', (byte) '/' };

	/**
	 * 解码列表
	 */
	private static final byte[] decodeTable = new byte[128];

	/**
	 * Every slot starts at -1 so characters outside the alphabet can be recognised. Then 'A' (65)
	 * maps to 0, 'a' (97) to 26 and '0' (48) to 52.
	 */
	static
	{
		// 填充数据
		for (int i = 0; i < 128; i++)
		{
			decodeTable[i] = (byte) -1;
		}
		for (int i = (int) 'A'; i <= (int) 'Z'; i++)
		{
			decodeTable[i] = (byte) (i - (int) 'A');
		}
		for (int i = (int) 'a'; i <= (int) 'z'; i++)
		{
			decodeTable[i] = (byte) (i - (int) 'a' + 26);
		}
		for (int i = (int) '0'; i <= (int) '9'; i++)
		{
			decodeTable[i] = (byte) (i - (int) '0' + 52);
		}
		decodeTable[(int) '+'] = 62;
		decodeTable[(int) '/'] = 63;
	}

	/**
	 * 判断是否为有效的Base64字符
	 * 
	 * @param octet
	 * @return
	 */
	private static boolean isBase64Char(byte octet)
	{
		// '=' counts as valid so padding survives removeInvalidChars, even though its decodeTable
		// entry is -1. The range check keeps negative bytes from indexing the table.
		return octet == (byte) '=' || (octet >= 0 && octet < 128 && decodeTable[octet] != -1);
	}

	/**
	 * 解码实现
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] decode(String data)
	{
		// 解码后的数组
		byte[] bytes;
		// Spaces, line breaks and other stray characters are dropped first. The rest is expected
		// to be a whole number of 4-character groups, with at least one group.
		String dataStr = removeInvalidChars(data);
		// 判断最后两个字符
		if (dataStr.charAt(dataStr.length() - 2) == '=')
		{
			// 最后以两个等号结尾
			bytes = new byte[(dataStr.length() / 4 - 1) * 3 + 1];
		}
		else if (dataStr.charAt(dataStr.length() - 1) == '=')
		{
			// 最后以一个等号结尾
			bytes = new byte[(dataStr.length() / 4 - 1) * 3 + 2];
		}
		else
		{
			// Each 4-character group yields 3 bytes, minus one per '='. "TWFu" gives 3 bytes,
			// "TWE=" gives (1-1)*3+2 = 2, and "TQ==" gives 1.
			bytes = new byte[dataStr.length() / 4 * 3];
		}
		// Stops before the last group, whose byte count depends on padding and which is decoded
		// below.
		for (int i = 0, j = 0; i < dataStr.length() - 4; i += 4, j += 3)
		{
			byte sixBit1 = decodeTable[dataStr.charAt(i)];
			byte sixBit2 = decodeTable[dataStr.charAt(i + 1)];
			byte sixBit3 = decodeTable[dataStr.charAt(i + 2)];
			byte sixBit4 = decodeTable[dataStr.charAt(i + 3)];
			// Four 6-bit values make 24 bits, split into three bytes. The first byte takes all 6
			// bits of the first value plus the top 2 of the second, and so on. The byte casts drop
			// the extra high bits.
			bytes[j] = (byte) ((sixBit1 << 2) | (sixBit2 >> 4));
			bytes[j + 1] = (byte) ((sixBit2 << 4) | (sixBit3 >> 2));
			bytes[j + 2] = (byte) ((sixBit3 << 6) | sixBit4);
		}

		// 解码最后四个字符
		if (dataStr.charAt(dataStr.length() - 2) == '=')
		{
			byte sixBit1 = decodeTable[dataStr
					.charAt(dataStr.length() - 4)];
			byte sixBit2 = decodeTable[dataStr
					.charAt(dataStr.length() - 3)];
			// Two '=' leave 12 bits, and only the first 8 of them form a byte.
			bytes[bytes.length - 1] = (byte) ((sixBit1 << 2) | (sixBit2 >> 4));
		}
		else if (dataStr.charAt(dataStr.length() - 1) == '=')
		{
			byte sixBit1 = decodeTable[dataStr
					.charAt(dataStr.length() - 4)];
			byte sixBit2 = decodeTable[dataStr
					.charAt(dataStr.length() - 3)];
			byte sixBit3 = decodeTable[dataStr
					.charAt(dataStr.length() - 2)];
			// One '=' leaves 18 bits, which give two bytes.
			bytes[bytes.length - 2] = (byte) ((sixBit1 << 2) | (sixBit2 >> 4));
			bytes[bytes.length - 1] = (byte) ((sixBit2 << 4) | (sixBit3 >> 2));
		}
		else
		{
			byte sixBit1 = decodeTable[dataStr
					.charAt(dataStr.length() - 4)];
			byte sixBit2 = decodeTable[dataStr
					.charAt(dataStr.length() - 3)];
			byte sixBit3 = decodeTable[dataStr
					.charAt(dataStr.length() - 2)];
			byte sixBit4 = decodeTable[dataStr
					.charAt(dataStr.length() - 1)];
			bytes[bytes.length - 3] = (byte) ((sixBit1 << 2) | (sixBit2 >> 4));
			bytes[bytes.length - 2] = (byte) ((sixBit2 << 4) | (sixBit3 >> 2));
			bytes[bytes.length - 1] = (byte) ((sixBit3 << 6) | sixBit4);
		}

		return bytes;
	}

	/**
	 * 编码实现
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] encode(byte[] data)
	{
		// 编码数据
		byte[] output;
		// 对数据长度进行模3运算
		int mod = data.length % 3;
		// Any remainder needs a full padded group. For example, 4 input bytes give (1+1)*4 = 8
		// output bytes, while 3 give 4.
		if (mod != 0)
		{
			// 如果余数不为0，则将多出的字节放到最后用等号填充
			output = new byte[(data.length / 3 + 1) * 4];
		}
		else
		{
			// 如果为零则生成的字节数为3位数据字节的4位编码
			output = new byte[data.length * 4 / 3];
		}
		// 开始编码
		int index = 0;// 存储位置指针
		for (int i = 0, sub = data.length - mod; i < sub; i += 3, index += 4)
		{
			// 将数据转化为无符号的整型类型
			int d0 = data[i] & 0x000000ff;
			// Masking with 0xff turns a signed byte such as -1 into 255, so the unsigned shifts
			// below see only its 8 bits.
			int d1 = data[i + 1] & 0x000000ff;
			int d2 = data[i + 2] & 0x000000ff;
			// For "Man" (77, 97, 110): 77>>>2 = 19 gives 'T'; ((77<<4)|(97>>>4))&0x3f = 22 gives
			// 'W'; ((97<<2)|(110>>>6))&0x3f = 5 gives 'F'; 110&0x3f = 46 gives 'u'. The result is
			// "TWFu".
			output[index] = encodeTable[(int) ((d0 >>> 2) & 0x3f)];
			output[index + 1] = encodeTable[(int) (((d0 << 4) | (d1 >>> 4)) & 0x3f)];
			output[index + 2] = encodeTable[(int) (((d1 << 2) | (d2 >>> 6)) & 0x3f)];
			output[index + 3] = encodeTable[(int) (d2 & 0x3f)];
		}
		// 处理最后剩余字符
		switch (mod)
		{
		// One leftover byte gives two characters and two '='. For example, "M" (77) encodes as
		// "TQ==".
		case 1:
			// 剩余一个字节
			int d3 = data[data.length - 1] & 0x000000ff;
			output[output.length - 4] = encodeTable[(int) ((d3 >>> 2) & 0x3f)];
			output[output.length - 3] = encodeTable[(int) ((d3 << 4) & 0x3f)];
			output[output.length - 2] = (byte) '=';
			output[output.length - 1] = (byte) '=';
			break;
		// Two leftover bytes give three characters and one '='.
		case 2:
			// 剩余两个字节
			int d4 = data[data.length - 2] & 0x000000ff;
			int d5 = data[data.length - 1] & 0x000000ff;
			output[output.length - 4] = encodeTable[(int) ((d4 >>> 2) & 0x3f)];
			output[output.length - 3] = encodeTable[(int) (((d4 << 4) | (d5 >>> 4)) & 0x3f)];
			output[output.length - 2] = encodeTable[(int) ((d5 << 2) & 0x3f)];
			output[output.length - 1] = (byte) '=';
			break;
		}
		return output;
	}

	/**
	 * 去除非Base64字符
	 * 
	 * @param data
	 * @return
	 */
	private static String removeInvalidChars(String data)
	{
		// Each char is narrowed to a byte only for the check, and kept characters are copied
		// unchanged.
		StringBuffer buff = new StringBuffer();
		for (int i = 0, sub = data.length(); i < sub; i++)
		{
			if (isBase64Char((byte) data.charAt(i)))
			{
				buff.append(data.charAt(i));
			}
		}
		return buff.toString();
	}
}
