package app.text;

/**
 * Decides the direction of text from a start index: 0 means RTL, 1 means LTR, anything else
 * means no answer.
 */
public interface TextDirectionAlgorithm {

    /** The first character with a strong direction, from start to the end of the text, decides. */
    TextDirectionAlgorithm FIRST_STRONG = new TextDirectionAlgorithm() {
        @Override
        public int checkRtl(CharSequence text, int start) {
            int result = 2;
            for (int i = start; i < text.length() && result == 2; i++) {
                switch (Character.getDirectionality(text.charAt(i))) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        result = 1;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        result = 0;
                        break;
                    default:
                        break;
                }
            }
            return result;
        }
    };

    int checkRtl(CharSequence text, int start);
}
