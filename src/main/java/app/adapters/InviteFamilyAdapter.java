/*
 * Shows family members in a RecyclerView, each row giving the full name, the email, and the
 * relation with an age worked out from a yyyy-MM-dd birth date. formatAge falls back from whole
 * years to months (monthsSince) and then to days (daysSince), which use daysInMonth and
 * isLeapYear. A tap on a row's value layout goes through InviteFamilyClickListener, which reads
 * the members list and reports the member to the listener given to setListener.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.model.InviteFamilyModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class InviteFamilyAdapter extends RecyclerView.Adapter {
	ArrayList<InviteFamilyModel> members = new ArrayList<InviteFamilyModel>();
	OnFamilyMemberSelectedListener listener;
	private LayoutInflater inflater;
	Activity activity;
	
	/**
	 * A null or finishing activity returns early, leaving activity and inflater null and the list
	 * empty, so getItemCount reports zero.
	 */
	public InviteFamilyAdapter(Activity activity, ArrayList<InviteFamilyModel> membersList) {
	    if(activity != null){
	    if(activity.isFinishing()){
	        return;
        }
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        // A null or empty input leaves the list empty; otherwise the entries are copied into the
        // adapter's own list rather than keeping the caller's list.
        if (null != membersList
                && membersList.size() > 0) {
            members.clear();
            members.addAll(membersList);
        }
    }
    }


    public interface OnFamilyMemberSelectedListener {
        void onMemberSelected(int id, String first_name, String last_name, String email, String dob, String mobile, String phone, String gender, String relation);
    }

    /**
     * Years are the calendar-year difference, less one while today's day of year is before the
     * birth day of year: born on day 200 of 2000, today day 100 of 2010, gives "9 Yrs". Under one
     * year it falls to months, then days, with singular or plural units; any exception yields "".
     */
    private String formatAge(Calendar birthDate) {
        int years;
        try {

        Calendar today = Calendar.getInstance();

        years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)){
            years--;
        }

            if (years > 0) {
                if (years == 1)
                    return years + " Yr";
                else
                    return years + " Yrs";

            } else if (monthsSince(birthDate) > 0) {

                if (monthsSince(birthDate) > 1)
                    return monthsSince(birthDate) + " months";
                else
                    return monthsSince(birthDate) + " month";

            } else if (daysSince(birthDate) > 1) {
                return daysSince(birthDate) + " days";

            } else
                return daysSince(birthDate) + " day";
        }catch (Exception e){
            return "";
        } }

    /**
     * If parsing fails, including on a null date, the exception is only printed and dobDate keeps
     * the current time, so formatAge sees zero years and months and daysSince turns 0 into 1,
     * giving "1 day".
     */
    private String ageFromDob(String date){
        Calendar dobDate = Calendar.getInstance();
        final String OLD_FORMAT = "yyyy-MM-dd";

        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.US);
        try{
            dobDate.setTime(sdf.parse(date));
        }catch(Exception e){
            System.out.println("Exception :" + e);
        }
        return formatAge(dobDate);


    }


    /**
     * Get the days since
     *
     * @return days since
     */
    private int daysSince(Calendar birthDate) {
        // With years > 0 and today's month before the birth month, days are the rest of the birth
        // month plus today's day of month: born 20 Oct, today 5 Apr, gives 31 - 20 + 5 = 16. A
        // zero result becomes 1, and a birth year after the current one gives 0.
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        int days;

            if (years > 0) {
                if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
                    days = daysInMonth(birthDate.get(Calendar.MONTH), birthDate.get(Calendar.YEAR)) - birthDate.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH);
                } else {
                    days = today.get(Calendar.DAY_OF_YEAR) - birthDate.get(Calendar.DAY_OF_YEAR);
                    if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
                        days--;
                    }
                }
                return days == 0 ? 1 : days;

            } else if (years == 0) {
                days = today.get(Calendar.DAY_OF_YEAR) - birthDate.get(Calendar.DAY_OF_YEAR);
                if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
                    days--;
                }
                return days == 0 ? 1 : days;
            }
            return 0;
    }

    /**
     * Get the months since
     *
     * @return months since
     */
    private int monthsSince(Calendar birthDate) {
        Calendar today = Calendar.getInstance();
        int months;
        int years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

            if (years > 0) {
                if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
                    // Calendar months are zero-based. The whole months after the birth month up
                    // to the current one: birth month 9 and current month 3 give 11 - 9 + 3 = 5.
                    int integer = (11 - birthDate.get(Calendar.MONTH)) + today.get(Calendar.MONTH);

                    // The leftover days, integer-divided by the length of today's month, add a
                    // month only once they fill it: born 20 Oct, today 5 Apr, gives 5 + (31 - 20 +
                    // 5) / 30 = 5 + 0 = 5.
                    months = integer + (daysInMonth(birthDate.get(Calendar.MONTH), birthDate.get(Calendar.YEAR))
                            - birthDate.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH)) / daysInMonth(today.get(Calendar.MONTH), today.get(Calendar.YEAR));
                } else {
                    // Month difference counted from the birth year, reduced by one while today's
                    // day of year is still before the birth day of year.
                    months = 12 * years + today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH);
                    if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
                        months--;
                    }
                }

                return months;

            } else if (years == 0) {
                // Within the birth year, formatAge uses this count only when it is positive.
                months = today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH);
                if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
                    months--;
                }

                return months;
            }
        return 0;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes to it show only after refresh or another notify
     * call.
     */
    public ArrayList<InviteFamilyModel> getMembers() {
        return members;
    }


    /**
     * Takes a zero-based Calendar month constant; any other value returns -1.
     */
    public int daysInMonth(int month, int year) {
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.FEBRUARY:
                if (isLeapYear(year)) {
                    return 29;
                } else {
                    return 28;
                }
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            default:
                return -1;
        }
    }

    /**
     * Only the year is set on a calendar at the current date, and a year whose largest day of year
     * exceeds 365 counts as leap.
     */
    public boolean isLeapYear(int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        return cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
    }

    /**
     * Notifying just this position lets the RecyclerView animate the removal; an out-of-range
     * position throws from ArrayList.remove.
     */
    public void removeMember(int position) {
        this.members.remove(position);
        this.notifyItemRemoved(position);
    }

    public void setListener(OnFamilyMemberSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The click listener is attached once per holder, to the value layout when present, and finds
     * its member from the holder's adapter position at tap time.
     */
    public class FamilyViewHolder extends RecyclerView.ViewHolder {

        final TextView firstNameText;

        final TextView emailText;

        final TextView relationText;

        FamilyViewHolder(View view) {
            super(view);
            this.firstNameText = view.findViewById(R.id.iv_if_first_name_text_1);
            this.emailText = view.findViewById(R.id.iv_if_email_text_1);
            this.relationText = view.findViewById(R.id.iv_relation);

            final LinearLayout valueLayout = view.findViewById(R.id.value_layout);
            if (valueLayout != null) {
                valueLayout.setOnClickListener(new InviteFamilyClickListener(this, InviteFamilyAdapter.this));
            }

        }


    }

    /**
     * The secondary line is the relation plus the age, as in "Son, 7 Yrs", unless the relation is
     * the placeholder "Select", which shows only the age.
     */
    public void bindMember(FamilyViewHolder viewHolder, int position) {

        if(members.size() > 0 && position < members.size()) {
            String fullName = members.get(position).getFirst_name() + " " + members.get(position).getLast_name();
            String ageStr = ageFromDob(members.get(position).getDob());
            String secondaryText = !members.get(position).getRelation().equalsIgnoreCase("Select") ? members.get(position).getRelation() + ", " + ageFromDob(members.get(position).getDob()) : ageStr;

            viewHolder.firstNameText.setText(fullName);
            viewHolder.emailText.setText(members.get(position).getEmail());

            viewHolder.relationText.setText(secondaryText);
        }
    }

    @Override
    public int getItemCount() {
        return this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if(position < members.size()) {
            bindMember((FamilyViewHolder) viewHolder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns a layout resource id, so the view type is inflated directly as
        // the row layout.
        View view = inflater.inflate(viewType, parent, false);
        return new FamilyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.invite_family_card;
    }
}
