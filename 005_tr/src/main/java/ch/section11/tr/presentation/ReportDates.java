/*
 * Turns an XML calendar reporting period into day-month-year text for display, using the system
 * default time zone.
 */
package ch.section11.tr.presentation;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Centralised reporting period formatting for the presenters.
 */
public final class ReportDates {

	/** Display format of the reporting period. */
	public static final DateTimeFormatter REPORTING_PERIOD = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private ReportDates() {
	}

	/** {@code 04-03-2026} */
	public static String reportingPeriod(XMLGregorianCalendar reportingPeriod) {

		Objects.requireNonNull(reportingPeriod, "reportingPeriod");
		// The instant is shown in the system default zone, so the printed day can differ from the
		// calendar's own offset.
		return LocalDateTime.ofInstant(reportingPeriod.toGregorianCalendar().getTime().toInstant(),
				ZoneId.systemDefault()).format(REPORTING_PERIOD);
	}
}
