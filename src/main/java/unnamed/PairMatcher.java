/*
 * Matches an object against a MatchPair pattern made of an optional argument matcher for each side
 * and an optional expected pair; every part that is set must agree, and parts left null are
 * skipped.
 */
package unnamed;

public class PairMatcher implements ValueMatcher {

    public MatchPair expected;

    public ArgumentMatcher leftMatcher;

    public ArgumentMatcher rightMatcher;

    public MatchPair getExpected() {
        return expected;
    }

    public ArgumentMatcher getLeftMatcher() {
        return leftMatcher;
    }

    /**
     * Checks run left, right, then equality, stopping at the first failure. Null or non-MatchPair
     * input gives false, and any exception thrown by a matcher or by equals also yields false.
     * With all three parts null, every MatchPair matches.
     */
    @Override
    public boolean matches(Object actual) {
        try {
            if (!(actual instanceof MatchPair)) {
                return false;
            } else {
                MatchPair actualPair = (MatchPair)actual;
                if (leftMatcher != null) {
                    if (!leftMatcher.matches(actualPair.getLeft()))
                        return false;
                }
                if (rightMatcher != null) {
                    if (!rightMatcher.matches(actualPair.getRight()))
                        return false;
                }
                if (expected != null) {
                    return expected.equals(actual);
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the expected reference as is and clones each non-null side matcher.
     */
    @Override
    public Object clone() {
        PairMatcher clone = new PairMatcher();
        clone.expected = this.expected;
        if (this.leftMatcher != null) {
            clone.setLeftMatcher((ArgumentMatcher)this.leftMatcher.clone());
        }
        if (this.rightMatcher != null) {
            clone.setRightMatcher((ArgumentMatcher)this.rightMatcher.clone());
        }
        return clone;
    }

    public void setLeftMatcher(ArgumentMatcher matcher) {
        this.leftMatcher = matcher;
    }

    public void setRightMatcher(ArgumentMatcher matcher) {
        this.rightMatcher = matcher;
    }
}
