/*
 * Holds two nullable objects that are fixed at construction and compares pairs by value. Both
 * equals and hashCode go through java.util.Objects, so two pairs match when each side is equal or
 * both sides are null, and matching pairs hash alike.
 */
package unnamed;

import java.util.Objects;

/**
 * Two values; pairs are equal when both sides are.
 */
public class MatchPair {
    private final Object left;
    private final Object right;

    public MatchPair(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    public Object getLeft() {
        return left;
    }

    public Object getRight() {
        return right;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MatchPair)) {
            return false;
        }
        MatchPair pair = (MatchPair) other;
        return Objects.equals(left, pair.left) && Objects.equals(right, pair.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }
}
