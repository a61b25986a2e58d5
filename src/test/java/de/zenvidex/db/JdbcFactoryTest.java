/*
 * Draws two ids from each of the two sequences and needs a positive first id and a larger second
 * one. getNewSeqId gives 0 on error, so a sequence that cannot be read fails the check as well.
 */
package de.zenvidex.db;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.zenvidex.oscar.TestDatabase;

public class JdbcFactoryTest {

    @Test
    public void sequencesGiveIncreasingIds() throws Exception {
        JdbcFactory factory = TestDatabase.open().getFactory();
        String[] sequences = { "IDINFOBIT_SEQ", "NEWID_SEQ" };
        for (int i = 0; i < sequences.length; i++) {
            int first = factory.getNewSeqId(sequences[i]);
            int second = factory.getNewSeqId(sequences[i]);
            assertTrue(sequences[i], first > 0 && second > first);
        }
    }
}
