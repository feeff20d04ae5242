/*
 * Shows each event of an ItemCollection as a block of label and value table rows in a list.
 * getView inflates the row layout only when no recycled view is given, caches its TextViews and
 * TableRows in a ViewHolder stored as the view's tag, and then fills them from the event at the
 * position. Each field is written through a setData overload that also hides its TableRow when the
 * value is empty, false or not positive. As a result a block only shows the fields the event
 * carries. Dates are formatted in the event's own time zone, or in the collection's when the event
 * has none.
 */
package org.kc.and.ical.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.kc.and.ical.R;
import org.kc.and.ical.calendar.Duration;
import org.kc.and.ical.calendar.Event;
import org.kc.and.ical.calendar.Events;
import org.kc.and.ical.calendar.ItemCollection;
import org.kc.and.ical.calendar.Reminder;

public class PreviewAdapter extends ArrayAdapter<Event> {
	private Activity context;
	/**
	 * Supplies both the count and each row's event; the array given to the superclass is only used
	 * at construction.
	 */
	private ItemCollection items;

	public PreviewAdapter(Activity context, ItemCollection items) {
		super(context, R.layout.preview_event, items.getEventArray());
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Positions passed to getView therefore range from 0 to eventCount() - 1 and are looked up
		// in items, not in the superclass array.
		return items.eventCount();
	}

	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		// A null view means there is no recycled row, so the layout is inflated and each child is
		// looked up once. A recycled row keeps its holder in the tag and skips these lookups.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.preview_event, null);
			ViewHolder viewHolder = new ViewHolder();
			
			//view members
			viewHolder.rrule = (TextView) row.findViewById(R.id.rrule);
			viewHolder.rdate = (TextView) row.findViewById(R.id.rdate);
			viewHolder.dtstart = (TextView) row.findViewById(R.id.dtstart);
			viewHolder.dtend = (TextView) row.findViewById(R.id.dtend);
			viewHolder.duration = (TextView) row.findViewById(R.id.duration);
			viewHolder.allday = (TextView) row.findViewById(R.id.allday);
			viewHolder.title = (TextView) row.findViewById(R.id.title);
			viewHolder.description = (TextView) row.findViewById(R.id.description);
			viewHolder.location = (TextView) row.findViewById(R.id.location);
			viewHolder.organizer = (TextView) row.findViewById(R.id.organizer);
			viewHolder.timezone = (TextView) row.findViewById(R.id.timezone);
			viewHolder.exdate = (TextView) row.findViewById(R.id.exdate);
			viewHolder.exrule = (TextView) row.findViewById(R.id.exrule);
			viewHolder.availability = (TextView) row.findViewById(R.id.availability);
			viewHolder.status = (TextView) row.findViewById(R.id.status);
			viewHolder.reminders = (TextView) row.findViewById(R.id.reminders);
			
			//table rows
			viewHolder.tr_rrule = (TableRow) row.findViewById(R.id.preview_rrule_row);
			viewHolder.tr_rdate = (TableRow) row.findViewById(R.id.preview_rdate_row);
			viewHolder.tr_dtstart = (TableRow) row.findViewById(R.id.preview_dtstart_row);
			viewHolder.tr_dtend = (TableRow) row.findViewById(R.id.preview_dtend_row);
			viewHolder.tr_duration = (TableRow) row.findViewById(R.id.preview_duration_row);
			viewHolder.tr_allday = (TableRow) row.findViewById(R.id.preview_allday_row);
			viewHolder.tr_title = (TableRow) row.findViewById(R.id.preview_title_row);
			viewHolder.tr_description = (TableRow) row.findViewById(R.id.preview_description_row);
			viewHolder.tr_location = (TableRow) row.findViewById(R.id.preview_location_row);
			viewHolder.tr_organizer = (TableRow) row.findViewById(R.id.preview_organizer_row);
			viewHolder.tr_timezone = (TableRow) row.findViewById(R.id.preview_timezone_row);
			viewHolder.tr_exdate = (TableRow) row.findViewById(R.id.preview_exdate_row);
			viewHolder.tr_exrule = (TableRow) row.findViewById(R.id.preview_exrule_row);
			viewHolder.tr_availability = (TableRow) row.findViewById(R.id.preview_availability_row);
			viewHolder.tr_status = (TableRow) row.findViewById(R.id.preview_status_row);
			viewHolder.tr_reminders = (TableRow) row.findViewById(R.id.preview_reminders_row);
			
			row.setTag(viewHolder);
		}
		
		// Every row, new or recycled, is refilled with the event at this position, so each field
		// is either overwritten or its table row is hidden.
		ViewHolder holder = (ViewHolder) row.getTag();
		holder.setData(items.getEvent(position));
		
		return row;
	}
	
	/**
	 * Holds one row's views; as an inner class it reads the adapter's context for text resources
	 * and items for the fallback time zone.
	 */
	private class ViewHolder
	{
		//view members
		public TextView rrule, rdate, dtstart, dtend, duration, allday, title, description, location, organizer, timezone, exdate, exrule, availability, status, reminders;
		//table rows
		public TableRow tr_rrule, tr_rdate, tr_dtstart, tr_dtend, tr_duration, tr_allday, tr_title, tr_description, tr_location, tr_organizer, tr_timezone, tr_exdate, tr_exrule, tr_availability, tr_status, tr_reminders;
		
		public void setData(Event event)
		{
			Calendar calendar;
			// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown zone
			// string formats in GMT rather than failing.
			if (event.hasTimezone())
				calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone(event.getTimezone()));
			else
				calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone(items.getCalendarTimezone()));
				
			
			setData(rrule, event.getRRule(), tr_rrule);
			setData(rdate, event.getRDate(), tr_rdate);
			// The one calendar is shared by start and end; each call sets its time and formats it
			// before the next call, so the two values do not mix.
			setData(dtstart, new Date(event.getDTStart()), tr_dtstart, calendar, event.isAllDay());
			setData(dtend, new Date(event.getDTEnd()), tr_dtend, calendar, event.isAllDay());
			setDataDuration(duration, event.getDuration(), tr_duration, event.isAllDay());
			setData(allday, event.isAllDay(), tr_allday);
			setData(title, event.getTitle(), tr_title);
			setData(description, event.getDescription(), tr_description);
			setData(location, event.getLocation(), tr_location);
			setData(organizer, event.getOrganizer(), tr_organizer);
			setData(timezone, event.getTimezone(), tr_timezone);
			setData(exdate, event.getEXDate(), tr_exdate);
			setData(exrule, event.getEXRule(), tr_exrule);
			setData(availability, Events.getAvailabilityText(context, event.getAvailability()), tr_availability);
			setData(status, Events.getStatusText(context, event.getStatus()), tr_status);
			// toArray into a one-element array leaves a single null entry when the reminder list
			// is empty, and the reminder overload skips null entries.
			setData(reminders, event.getReminders().toArray(new Reminder[1]), tr_reminders);
		}

		private void setData(TextView textView, String value, TableRow tableRow)
		{
			textView.setText(value);
			trVisible(tableRow, !value.isEmpty());
		}

		/**
		 * Only true sets the text; false hides the row, so any text left over in a recycled view
		 * stays out of sight.
		 */
		private void setData(TextView textView, boolean value, TableRow tableRow)
		{
			if (value)
				textView.setText(R.string.yes);
			trVisible(tableRow, value);
		}
		
		/**
		 * Joins the minutes of the non-null reminders with ", ". For example, minutes 10 and 30
		 * give "10, 30". With no non-null reminder the result is "", which hides the row.
		 */
		private void setData(TextView textView, Reminder[] reminders, TableRow tableRow)
		{
			String value = "";
			for(Reminder reminder : reminders)
			{
				if (reminder != null)
				{
					if (!value.isEmpty()) value += ", ";
					value += reminder.getMinutes();
				}
			}
			textView.setText(value);
			trVisible(tableRow, !value.isEmpty());
		}

		private void setData(TextView textView, Date value, TableRow tableRow, Calendar calendar, boolean isAllDay)
		{
			calendar.setTime(value);
			textView.setText(calendarToString(calendar, isAllDay));
			// The text is always set, but a time of 0 or less hides the row.
			trVisible(tableRow, value.getTime() > 0);
		}
		
		/**
		 * Shows the parsed Duration's toString, or the raw string if parsing throws. The row is
		 * hidden for all-day events and for an empty value; when the value is empty the text is
		 * left unchanged.
		 */
		private void setDataDuration(TextView textView, String value, TableRow tableRow, boolean isAllDay)
		{
			Duration parsedDuration = new Duration();
			try
			{
				if (!value.isEmpty())
				{
					parsedDuration.parse(value);
					textView.setText(parsedDuration.toString());
				}
			}
			catch (Exception ignored)
			{
			    Log.d("PreviewAdapter", "cant parse Duration");
			    textView.setText(value);
			}
			trVisible(tableRow, !isAllDay && !value.isEmpty());
		}
		
		private void trVisible(TableRow tableRow, boolean visible)
		{
			tableRow.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * The pattern yields abbreviated weekday, abbreviated month, two-digit day and four-digit
		 * year. Unless date_only is set, it adds the time as hours, minutes and seconds, each two
		 * digits and joined by colons. String.format uses the default locale for the names.
		 */
		private String calendarToString(Calendar calendar, boolean date_only)
		{
			String output = "";
			if (calendar != null)
			{
				String fmt = "%1$ta %1$tb %1$td %1$tY";
				
				if (!date_only)
					fmt += " %1$tT";
			
				output = String.format(fmt, calendar);
			}

			return output;
		}
	}
}
