/*
 * Keeps classification results in a set ordered from highest to lowest confidence and answers
 * queries over them. A query can ask for the top entry, the first N entries, the first N flagged
 * as matched, the entries above a confidence floor, the entries close to the top score, or a top
 * entry that clearly beats the runner-up. Every query result is built as a new set with the same
 * ordering, through one shared factory and collector, so callers never get the stored set itself.
 */
package daltetec.cognition.classification;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collector;

public final class ClassificationMatches {

    private SortedSet<ClassificationResultEntry> matches = matchSetFactory.get();

    /**
     * Orders by confidence descending, then by title descending. Two entries with equal confidence
     * and equal title compare as equal, so the set ignores the second one added.
     */
    private static final Supplier<TreeSet<ClassificationResultEntry>> matchSetFactory = () ->
        new TreeSet<>((o1, o2) -> {
            int compareReturn = Double.compare(o2.confidence, o1.confidence);
            return (compareReturn == 0) ?
                o2.title.compareTo(o1.title) : compareReturn;
        });

    private static final Collector<ClassificationResultEntry, ?, TreeSet<ClassificationResultEntry>> matchSetCollector = Collector.of(
        matchSetFactory,
        TreeSet::add,
        (left, right) -> {
            left.addAll(right);
            return left;
        });

    private Optional<ClassificationResultEntry> getTopMatch() {
        if (matches.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(matches.first());
    }

    /**
     * Returns a read-only view, so later addMatch or removeMatch calls show through it.
     */
    public SortedSet<ClassificationResultEntry> getAllMatches() {
        return Collections.unmodifiableSortedSet(matches);
    }

    /**
     * Takes the first countLimit entries in descending confidence order; a limit of zero gives an
     * empty set and a negative limit makes Stream.limit throw.
     */
    public SortedSet<ClassificationResultEntry> getTopX(int countLimit) {
        if (matches.isEmpty()) {
            return matchSetFactory.get();
        }

        return matches.stream()
            .limit(countLimit)
            .collect(matchSetCollector);
    }

    public SortedSet<ClassificationResultEntry> getTopXThatMatch(int countLimit) {
        if (matches.isEmpty()) {
            return matchSetFactory.get();
        }

        return matches.stream()
            .filter(entry -> entry.matched)
            .limit(countLimit)
            .collect(matchSetCollector);
    }

    public Optional<ClassificationResultEntry> getTopThatMatch() {
        Set<ClassificationResultEntry> resultSet = this.getTopXThatMatch(1);

        if (resultSet.size() == 0) {
            return Optional.empty();
        }

        return Optional.of(resultSet.iterator().next());
    }

    public SortedSet<ClassificationResultEntry> getXConfidenceMatches(double minResultConfidence) {
        return matches.stream()
            .filter(entry -> entry.confidence >= minResultConfidence)
            .collect(matchSetCollector);
    }

    /**
     * Keeps entries at or above minResultConfidence that lie within absoluteDifference of the
     * overall top score. For example, with a top score of 0.90, a floor of 0.5 and a difference of
     * 0.15, an entry at 0.80 is kept and one at 0.70 is dropped. The result is empty when there
     * are no matches.
     */
    public SortedSet<ClassificationResultEntry> getMatchesWith(double minResultConfidence, double absoluteDifference) {
        return this.getTopMatch().map(topMatch ->
            this.getXConfidenceMatches(minResultConfidence).stream()
                .filter(entry -> topMatch.confidence - entry.confidence <= absoluteDifference)
                .collect(matchSetCollector)
        ).orElseGet(matchSetFactory);
    }

    /**
     * Only the top two entries are checked. The first must be flagged matched and must beat the
     * second by strictly more than absDiffRequired, whether or not the second is matched; for
     * example, 0.90 against 0.75 with 0.1 required returns the first. A lone entry needs only its
     * matched flag.
     */
    public Optional<ClassificationResultEntry> getTopThatMatchesCheckingMinDiff(double absDiffRequired) {
        if (matches.isEmpty()) {
            return Optional.empty();
        }

        if (matches.size() == 1) {
            ClassificationResultEntry onlyMatch = matches.first();
            if (onlyMatch.matched) {
                return Optional.of(onlyMatch);
            }

            return Optional.empty();
        }

        Iterator<ClassificationResultEntry> resultIterator = matches.iterator();
        ClassificationResultEntry first = resultIterator.next();
        ClassificationResultEntry second = resultIterator.next();
        if (first.matched && Math.abs(first.confidence - second.confidence) > absDiffRequired) {
            return Optional.of(first);
        } else {
            return Optional.empty();
        }
    }

    public int size() {
        return matches.size();
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    public void addMatch(ClassificationResultEntry entry) {
        matches.add(entry);
    }

    public void removeMatch(ClassificationResultEntry entry) {
        matches.remove(entry);
    }

    @Override
    public String toString() {
        return "ClassificationMatches{" +
            "matches=" + matches +
            '}';
    }

}
