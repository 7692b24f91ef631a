package ch.section11.tr.presentation.capartxix;

import ch.section11.tr.Manager;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.presentation.AbstractFindingNavigator;
import ch.section11.tr.presentation.FieldFindings;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * {@link AbstractFindingNavigator Navigator} for the Canada (CA) CRS Part XIX
 * findings. A finding is jumpable only when it targets a highlighted field
 * known to the given {@link FieldFindings}; jumping focuses that field.
 */
public final class CaFindingNavigator extends AbstractFindingNavigator {
  /** Title of the navigator dialog. */
  public static final String TITLE = "CA CRS Validation";

  private final FieldFindings fields;
  private final String title;

  /**
   * Creates a navigator using the standard {@value #TITLE} window title.
   *
   * @param manager the manager passed to the base navigator.
   * @param fields  the highlighted-field index to jump into.
   */
  public CaFindingNavigator(final Manager manager, final FieldFindings fields) {
    this(manager, fields, TITLE);
  }

  /**
   * Creates a navigator with a custom window title.
   *
   * @param manager the manager passed to the base navigator.
   * @param fields  the highlighted-field index to jump into.
   * @param title   the title displayed in the navigator window.
   */
  public CaFindingNavigator(final Manager manager, final FieldFindings fields, final String title) {
    super(manager, null);
    this.fields = fields;
    this.title = title;
  }

  @Override
  protected String title() {
    return title;
  }

  @Override
  protected Predicate<FindingLocation> jumpable() {
    // a finding is jumpable exactly when it targets a highlighted field of this tab
    return location -> Objects.nonNull(fields.fieldOf(location));
  }

  @Override
  protected boolean jumpTo(final FindingLocation location) {
    // Repeats the lookup used by jumpable(), so the focused field is the one that made the finding
    // jumpable.
    return focus(fields.fieldOf(location));
  }

  /**
   * Writes {@code Field "<element>"} for a finding targeting a highlighted field,
   * otherwise the base description followed by " - in the selected OECD XML file".
   */
  @Override
  public String describe(final FindingLocation location) {
    // A null location gives an empty description instead of reaching the base describe.
    if (Objects.isNull(location)) {
      return "";
    }
    // Same test as jumpable(), so a finding described as a field is exactly one that can be jumped
    // to.
    if (Objects.nonNull(fields.fieldOf(location))) {
      return "Field \"" + location.getElement() + "\"";
    }
    return super.describe(location) + " - in the selected OECD XML file";
  }

  /**
   * Returns the first non-blank organisation name of a CRS or CRS3
   * organisation party, or {@code null} if there is none.
   */
  @Override
  protected String nameOf(final Object subject) {
    if (subject instanceof CorrectableOrganisationPartyType) {
      for (NameOrganisationType name : ((CorrectableOrganisationPartyType) subject).getName()) {
        // Null entries and names that are empty or only whitespace are skipped; the chosen name is
        // returned untrimmed.
        if (Objects.nonNull(name) && Objects.nonNull(name.getValue()) && !name.getValue().trim().isEmpty()) {
          return name.getValue();
        }
      }
    }
    // The CRS classes share simple names with the imported CRS3 ones, so they are written fully
    // qualified here.
    if (subject instanceof ch.section11.tr.crs.CorrectableOrganisationPartyType) {
      for (ch.section11.tr.crs.NameOrganisationType name : ((ch.section11.tr.crs.CorrectableOrganisationPartyType) subject).getName()) {
        if (Objects.nonNull(name) && Objects.nonNull(name.getValue()) && !name.getValue().trim().isEmpty()) {
          return name.getValue();
        }
      }
    }
    // Reached for other subject types, for null, or when every name is blank.
    return null;
  }
}
