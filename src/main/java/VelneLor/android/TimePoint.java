/*
 * A Parcelable holder for one long time value, plus the string constants an intent uses to ask for
 * a time point: an action, two type strings and the extra key for the current value.
 */
package VelneLor.android;

import android.os.Parcel;
import android.os.Parcelable;

public class TimePoint implements Parcelable {
    public static final String m_actionPick     = "VelneLor.intent.action.PICK_TIME_POINT";

    public static final String m_typeDay        = "TimePoint/day" ;
    public static final String m_typeHour       = "TimePoint/hour" ;

    public static final String m_keyExtra_Current    = "current" ;

    long m_time;
    public TimePoint() {
    }
    
    @Override
    public int describeContents() { return( 0 ); }

    @Override
    public void writeToParcel( Parcel out , int flags ) {
        out.writeLong( m_time );
    }

    /**
     * Reads the single long in the same order writeToParcel wrote it, so adding a field needs
     * matching changes in both places.
     */
    protected TimePoint( Parcel in ) {
        m_time = in.readLong();
    }

    public static final Parcelable.Creator<TimePoint> CREATOR = new Parcelable.Creator<TimePoint>() {
        @Override
        public TimePoint createFromParcel( Parcel in ) {
            return( new TimePoint( in ) );
        }

        @Override
        public TimePoint[] newArray( int size ) {
            return( new TimePoint[ size ] );
        }
    };

}
