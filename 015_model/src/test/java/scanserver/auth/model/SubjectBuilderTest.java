/*
 * Checks that SubjectBuilder puts a principal of the matching class into a JAAS Subject for each
 * add method. Users, emails, names, OIDs and added principals appear in the built subject. Groups
 * and generic principals are held back until build. Repeated build calls return the one subject
 * and add only the principals added since, and principals with equal names stay separate set
 * entries. The names helper reduces a subject's principals of one class to their names for
 * comparison.
 */
package scanserver.auth.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class SubjectBuilderTest {
    @Test
    void buildsASubjectOfEveryKindOfPrincipal() {
        // The list overloads add one principal per entry; a generic principal takes the entry's
        // key as its type and its value as its name.
        Subject subject = new SubjectBuilder()
                .addUser("jdoe").addEmail("jdoe@example.org").addName("John Doe").addOid("oid-1")
                .addGroup("scanners").addGroups(List.of("admins", "reviewers"))
                .addGeneric("x-dept", "finance").addGeneric(List.of(Map.entry("x-site", "north")))
                .addPrincipal(new DomainPrincipal("corp"))
                .build();

        assertEquals(Set.of("jdoe"), names(subject, UserPrincipal.class));
        assertEquals(Set.of("jdoe@example.org"), names(subject, EmailPrincipal.class));
        assertEquals(Set.of("John Doe"), names(subject, NamePrincipal.class));
        assertEquals(Set.of("oid-1"), names(subject, OIDPrincipal.class));
        assertEquals(Set.of("corp"), names(subject, DomainPrincipal.class));
        assertEquals(Set.of("scanners", "admins", "reviewers"), names(subject, GroupPrincipal.class));
        assertEquals(Set.of("x-dept=finance", "x-site=north"), subject.getPrincipals(GenericPrincipal.class).stream()
                .map(p -> p.getType() + "=" + p.getName()).collect(Collectors.toSet()));
    }

    @Test
    void groupsAndGenericsWaitForBuildAndBuildKeepsOneSubject() {
        // One user, one group and one generic, so the first build holds three principals.
        SubjectBuilder builder = new SubjectBuilder().addUser("a").addGroup("g").addGeneric("t", "v");
        Subject first = builder.build();
        assertEquals(3, first.getPrincipals().size());

        // The new user shows in the already built subject at once, but the new group does not
        // until the next build.
        builder.addUser("b").addGroup("h");
        assertEquals(Set.of("a", "b"), names(first, UserPrincipal.class));
        assertEquals(Set.of("g"), names(first, GroupPrincipal.class));
        // build returns the same Subject each time, adding only what was queued since the last
        // call.
        assertSame(first, builder.build());
        assertEquals(Set.of("g", "h"), names(first, GroupPrincipal.class));
        // Two users, two groups and the one generic; the generic queued before the first build is
        // not added a second time.
        assertEquals(5, first.getPrincipals().size());
    }

    @Test
    void samePrincipalNamesStayDistinct() {
        // Two groups with the same name are kept as two principals, so principal equality in the
        // subject's set is not by name.
        Subject subject = new SubjectBuilder().addGroup("g").addGroup("g").build();
        assertEquals(2, subject.getPrincipals(GroupPrincipal.class).size());
        assertTrue(subject.getPrincipals(UserPrincipal.class).isEmpty());
    }

    /**
     * Collects to a set of names, so order and repeated names are ignored in comparisons.
     */
    private static Set<String> names(Subject subject, Class<? extends BasePrincipal> type) {
        return subject.getPrincipals(type).stream().map(BasePrincipal::getName).collect(Collectors.toSet());
    }
}
