/*
 * STAND-IN for the carrier's billing SDK (unnamed.BillingService). It is not the SDK and not this
 * project's code: it only lets the game build and run. Every payment is answered "not paid" at
 * once, without UI, network or blocking; only a test can change that answer (setAnswer).
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class BillingService {

	private static boolean paid;

	/** Button code (the two-digit product code, "01".."07") of the last pay request. */
	public static String lastProduct;

	/**
	 * Asks for a payment: m the MIDlet, back the screen to return to, desc the product text, a the
	 * unlock code, b the product code, c the button code, d the price, amount the price times ten.
	 * Answers at once: false (unpaid) unless a test set the answer with setAnswer(true).
	 */
	public static boolean pay(MIDlet m, Displayable back, String desc, String a, String b, String c, String d, int amount) {
		lastProduct = c;
		return paid;
	}

	/** Tests only: the answer the next pay calls give. */
	public static void setAnswer(boolean answer) {
		paid = answer;
	}

	/** Reports a product's purchase state to the SDK; the stand-in keeps nothing. */
	public static void setPurchaseState(String code, int state) {
	}
}
