/*
 * Checks that BlockCipher.transformBlock gives back its input: two 32-bit words are encrypted with
 * a random 18-word key and four 256-entry tables, then decrypted with the same arguments except
 * the boolean.
 */
package com.lorrivel.block;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Random;

public class BlockCipherTest {
    @Test
    public void decryptingTheEncryptedBlockGivesTheInputBack() {
        // The fixed seed 7 gives the same tables and key on every run, so a failure can be
        // repeated.
        Random random = new Random(7);
        int[][] tables = new int[4][256];
        for (int[] table : tables) {
            for (int i = 0; i < table.length; i++) table[i] = random.nextInt();
        }
        int[] key = new int[18];
        for (int i = 0; i < key.length; i++) key[i] = random.nextInt();
        // The copy lets the last assertion check that neither call wrote into the key array.
        int[] keyCopy = key.clone();

        int[] encrypted = new int[2];
        BlockCipher.transformBlock(0x01234567, 0x89abcdef, true, 16, key, tables, encrypted);
        // A transform that handed back its input unchanged would pass the round trip, so this
        // check fails it.
        assertNotEquals(0x01234567, encrypted[0]);
        int[] decrypted = new int[2];
        BlockCipher.transformBlock(encrypted[0], encrypted[1], false, 16, key, tables, decrypted);
        assertArrayEquals(new int[]{0x01234567, 0x89abcdef}, decrypted);
        assertArrayEquals(keyCopy, key);
    }
}
