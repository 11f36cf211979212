// STAND-IN for the phone operator's billing (buying is not part of this game): every purchase
// answers unpaid. Only a test's own call to setPaid changes the answer.
public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    // Asks to buy what the buy value names; true once it is paid.
    public static boolean buy(ScriptRunner value) {
        return paid;
    }

    static void setPaid(boolean value) {
        paid = value;
    }
}
