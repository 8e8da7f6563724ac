/*
 * Wraps a second count in a Parcelable. fromSeconds widens an int into the long field, and
 * writeToParcel writes that single long. CREATOR rebuilds an instance through the Parcel
 * constructor, which reads the long back.
 */
package VelneLor.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a length of time in seconds across a Parcel; m_seconds is the only state written and
 * read back.
 */
public class TimeLength implements Parcelable {
    long m_seconds;
    public TimeLength() {
    }

    public static TimeLength fromSeconds( int seconds ) {
        TimeLength length = new TimeLength();
        // Values made here lie within int range, while a value read from a Parcel can be any long.
        length.m_seconds = seconds;
        return( length );
    }

    public long toSeconds() {
        return( m_seconds );
    }

    @Override
    public int describeContents() { return( 0 ); }

    @Override
    public void writeToParcel( Parcel out , int flags ) {
        out.writeLong( m_seconds );
    }

    protected TimeLength( Parcel in ) {
        // This must read exactly what writeToParcel writes, one long, or every later value read
        // from the same Parcel shifts.
        m_seconds = in.readLong();
    }

    public static final Parcelable.Creator<TimeLength> CREATOR = new Parcelable.Creator<TimeLength>() {
        @Override
        public TimeLength createFromParcel( Parcel in ) {
            return( new TimeLength( in ) );
        }

        @Override
        public TimeLength[] newArray( int size ) {
            return( new TimeLength[ size ] );
        }
    };

}
