/*
 * Builds a random arithmetic question and its answer as text, so a reply can be checked against
 * it. The verified flag starts false and is set by whichever code compares a reply with the
 * answer.
 */
package app.events;

import java.security.SecureRandom;

public final class Challenge {
    private static final SecureRandom RANDOM = new SecureRandom();
    public String question;
    public String answer;
    public boolean verified = false;

    public Challenge() {
        // Floored doubles put number1 in 100..1099 and number2 in 10..109, so the %s format gives
        // text like "523.0-47.0", whose answer is "476".
        double number1 = (Math.floor(RANDOM.nextDouble() * 1000d + 100d));
        double number2 = (Math.floor(RANDOM.nextDouble() * 100d + 10d));

        double answer;
        int rand = (int) (Math.floor(RANDOM.nextDouble() * (3)));
        switch (rand) {
            case 1:
                question = String.format("%s-%s",number1, number2);
                answer = number1 - number2;
                break;
            case 2:
                question = String.format("%s*%s", number1, number2);
                answer = number1 * number2;
                break;
            case 0:
            default:
                question = String.format("%s+%s", number1, number2);
                answer = number1 + number2;
        }

        // The cast drops the fraction; the largest product, 1099*109 = 119791, fits in an int.
        this.answer = String.valueOf((int)answer);
    }
}
