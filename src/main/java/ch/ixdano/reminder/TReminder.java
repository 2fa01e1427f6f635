package ch.ixdano.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Patterns describing a time based reminder. Contains a name of the reminder
 * and all additional information needed to trigger the reminder (or to decide
 * that the reminder doesn't need to be triggered) are stored to be able to
 * re-create the reminder when the application is restarted.
 * 
 */
class TReminder implements Parcelable
{
    /**
     * Parcelable requires a public static field named CREATOR; this is its implementation.
     */
    static class ItemCreator implements Parcelable.Creator<TReminder>
    {
        public TReminder createFromParcel(Parcel source)
        {
            return new TReminder(source);
        }

        public TReminder[] newArray(int size)
        {
            return new TReminder[size];
        }
    }

    /**
     * Id for a reminder that has not been stored yet.
     */
    public static final long NO_KEY = -1;

    public static final ItemCreator CREATOR = new TReminder.ItemCreator();

    private long id;

    private String name;

    private Date date;

    private boolean triggered;

    public TReminder(String name, Date date)
    {
        this(NO_KEY, name, date, false);
    }

    public TReminder(long id, String name, Date date, boolean triggered)
    {
        this.id = id;
        this.name = name;
        this.date = date;
        this.triggered = triggered;
    }

    public TReminder(Parcel source)
    {
        readFromParcel(source);
    }

    /**
     * Read order must exactly match writeToParcel: id, name, date millis, then the triggered flag.
     */
    public void readFromParcel(Parcel source)
    {
        id = source.readLong();
        name = source.readString();
        date = new Date(source.readLong());
        // Only "y" reads as triggered; any other text, or null, gives false.
        triggered = "y".equals(source.readString());
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public Date getDate()
    {
        return date;
    }

    public boolean isTriggered()
    {
        return triggered;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(name);
        // The date must be non-null here.
        dest.writeLong(date.getTime());
        dest.writeString(triggered ? "y" : "n");
    }
}
