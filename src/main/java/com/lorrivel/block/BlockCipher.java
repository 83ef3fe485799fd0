/*
 * Applies a Feistel-style transform to two 32-bit halves, using a round-key array and four
 * 256-entry substitution tables. Each of the cipher rounds mixes one key word into the left half
 * and feeds the four bytes of the result through the tables. The last two key words whiten the
 * output. To decrypt, the key array is reversed in place, the same rounds run, and the array is
 * reversed back. key must hold at least cipher+2 words.
 */
package com.lorrivel.block;

public final class BlockCipher {

	private static void reverse(int[] key) {
		int t = 0;
		int aKey[] = key;
		int i = 0;
		do {
			if (i >= (aKey.length / 2))
				return;
			t = aKey[i];
			aKey[i] = aKey[(aKey.length - i) - 1];
			aKey[(aKey.length - i) - 1] = t;
			i++;
		} while (true);
	}

	public static void transformBlock(int l, int r, boolean encrypt,
			int cipher, int key[], int tb[][], int out[]) {
		int t = 0;
		if (!encrypt)
			reverse(key);
		for (int i = 0; i < cipher; i++) {
			t = l ^ key[i];
			// Java precedence makes this r ^ (((tb1 + tb0) ^ tb2) + tb3), with int additions
			// wrapping modulo 2^32.
			l = r
					^ (tb[1][t >>> 16 & 0xff] + tb[0][t >>> 24] ^ tb[2][t >>> 8 & 0xff])
					+ tb[3][t & 0xff];
			r = t;
		}

		t = l ^ key[key.length - 2];
		l = r ^ key[key.length - 1];
		if (!encrypt)
			reverse(key);
		out[0] = l;
		out[1] = t;
	}
}
