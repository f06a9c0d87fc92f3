package crypto;

/**
 * The key under which the app compares phone numbers: what the user types ("+86 138-0013 8000")
 * and what the server keeps ("8613800138000") come to the same key.
 */
public final class PhoneHasher {

    private PhoneHasher() {
    }

    /**
     * The number's digits alone, without spaces, dashes, brackets or a leading "+"; a null number
     * gives "".
     */
    public static String hash(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
