package com.lanvoria.mountain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest extends AppTest {

	@Test
	public void purchaseAnswersCancelledUnpaidAndUnlocksOncePaid() throws Exception {
		assertFalse(buy(false));
		assertTrue(buy(true));
	}
}
