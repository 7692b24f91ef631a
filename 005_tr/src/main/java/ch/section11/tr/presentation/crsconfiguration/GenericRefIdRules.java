package ch.section11.tr.presentation.crsconfiguration;

import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Some reference-ID rules (MsgRefId / DocRefId) belong to the national modules of individual
 * countries and are not available in the generic CRS module. The curated lists contain only the
 * generic rules: the national rules are removed from the selectable lists, and a configured
 * national rule degrades to {@link DocRefIdRules#UUID}/{@link MessageRefIdRules#UUID}.
 */
public final class GenericRefIdRules {

    /** DocRefId rules that belong to national modules only. */
    public static final Set<DocRefIdRules> NATIONAL_DOC_REF_RULES = Collections.unmodifiableSet(
            EnumSet.of(DocRefIdRules.CRS_CN, DocRefIdRules.CRS_CW));

    /**
     * MsgRefId rules that belong to national modules only. This set is wider than the DocRefId
     * set.
     */
    public static final Set<MessageRefIdRules> NATIONAL_MSG_REF_RULES = Collections.unmodifiableSet(
            EnumSet.of(MessageRefIdRules.CRS_CN, MessageRefIdRules.CRS_MO,
                    MessageRefIdRules.CRS_HK, MessageRefIdRules.CRS_CW));

    private GenericRefIdRules() {
        // utility class
    }

    public static List<DocRefIdRules> docRefRules() {
        // Sorted by name, ignoring case, so the order does not follow the enum declaration. Each
        // call returns a new list.
        return Arrays.stream(DocRefIdRules.values())
                .filter(r -> !NATIONAL_DOC_REF_RULES.contains(r))
                .sorted(Comparator.comparing(Enum::name, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    public static List<MessageRefIdRules> messageRefRules() {
        return Arrays.stream(MessageRefIdRules.values())
                .filter(r -> !NATIONAL_MSG_REF_RULES.contains(r))
                .sorted(Comparator.comparing(Enum::name, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    /**
     * Keeps the rule when it is available in the generic module; maps a configured national
     * rule to {@link DocRefIdRules#UUID} and appends an explanatory note.
     */
    public static DocRefIdRules forGenericModule(final DocRefIdRules rule, final String what,
            final List<String> notes) {
        // A null rule is returned unchanged and adds no note.
        if (Objects.nonNull(rule) && NATIONAL_DOC_REF_RULES.contains(rule)) {
            // notes has to accept additions, but it is touched only when a national rule is
            // replaced.
            notes.add(note(what, rule.name(), DocRefIdRules.UUID.name()));
            return DocRefIdRules.UUID;
        }
        return rule;
    }

    public static MessageRefIdRules forGenericModule(final MessageRefIdRules rule, final String what,
            final List<String> notes) {
        if (Objects.nonNull(rule) && NATIONAL_MSG_REF_RULES.contains(rule)) {
            notes.add(note(what, rule.name(), MessageRefIdRules.UUID.name()));
            return MessageRefIdRules.UUID;
        }
        return rule;
    }

    private static String note(final String what, final String rule, final String replacement) {
        // Example: what "DocRefId rule" and rule CRS_CN give "DocRefId rule CRS_CN belongs to the
        // national module ... - UUID is used instead ...".
        return what + " " + rule + " belongs to the national module of that country and is not "
                + "available in the generic CRS module - " + replacement + " is used instead "
                + "(the generic module created a UUID for it anyway).";
    }
}
