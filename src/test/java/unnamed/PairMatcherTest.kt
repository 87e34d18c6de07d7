/*
 * Checks that PairMatcher accepts a MatchPair only when each side matcher that is set accepts its
 * side and the pair equals any expected pair given. A null matcher or null expected adds no
 * constraint. It also checks that an exception from a side matcher counts as a mismatch, and that
 * clone copies both side matchers but shares the expected pair.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class PairMatcherTest {

    /**
     * Matches by equality and clones into a new instance, so cloned matchers can be told apart
     * with assertNotSame.
     */
    private class Equals(val value: Any?) : ArgumentMatcher {
        override fun matches(argument: Any?) = argument == value
        public override fun clone(): Any = Equals(value)
    }

    private fun matcher(left: ArgumentMatcher?, right: ArgumentMatcher?, expected: MatchPair?) =
        PairMatcher().apply {
            setLeftMatcher(left)
            setRightMatcher(right)
            this.expected = expected
        }

    @Test
    fun matchesAPairWhoseSidesAndValuePass() {
        val pair = MatchPair("a", 1)
        assertTrue(matcher(null, null, null).matches(pair))
        assertTrue(matcher(Equals("a"), Equals(1), MatchPair("a", 1)).matches(pair))

        // A value that is not a MatchPair is rejected even when no constraints are set.
        assertFalse(matcher(null, null, null).matches("a"))
        assertFalse(matcher(Equals("b"), null, null).matches(pair))
        assertFalse(matcher(null, Equals(2), null).matches(pair))
        assertFalse(matcher(Equals("a"), Equals(1), MatchPair("a", 2)).matches(pair))
    }

    @Test
    fun aMatcherThatThrowsRejectsThePair() {
        val throwing = object : ArgumentMatcher {
            override fun matches(argument: Any?): Boolean = throw IllegalStateException()
            public override fun clone(): Any = this
        }
        assertFalse(matcher(throwing, null, null).matches(MatchPair("a", 1)))
    }

    @Test
    fun cloneCopiesTheMatchersAndSharesExpected() {
        val original = matcher(Equals("a"), Equals(1), MatchPair("a", 1))
        val copy = original.clone() as PairMatcher

        assertNotSame(original.leftMatcher, copy.leftMatcher)
        assertNotSame(original.rightMatcher, copy.rightMatcher)
        assertSame(original.expected, copy.expected)
        assertTrue(copy.matches(MatchPair("a", 1)))
        assertFalse(copy.matches(MatchPair("a", 2)))
    }
}
