/*
 * Robolectric tests for library helpers: file copies by file, by stream and by content URI, the
 * message receiver registry, time values sent through a Parcel, tablet detection by screen
 * configuration, and a pick activity. source writes one fixed byte array into the cache directory,
 * and each copy is compared with it byte for byte. PickColourActivity supplies a layout, a list id
 * and a two-row cursor adapter, so the pick base can be tested through a real list click.
 */
package VelneLor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static final byte[] m_data = "backup of the actions".getBytes(StandardCharsets.UTF_8);

    Application m_app;
    File m_dir;

    @Before
    public void setUp() throws Exception {
        m_app = RuntimeEnvironment.getApplication();
        m_dir = m_app.getCacheDir();
        // Tablet measures once per process; each configuration here measures anew.
        Field field = Tablet.class.getDeclaredField("m_bTablet");
        field.setAccessible(true);
        // The target is null because the field is static. Clearing it makes the next isTablet call
        // measure the current configuration.
        field.set(null, null);
    }

    File source() throws Exception {
        // The same bytes are rewritten on every call, so a test can call source more than once and
        // always copy the same content.
        File file = new File(m_dir, "source");
        Files.write(file.toPath(), m_data);
        return file;
    }

    @Test
    public void fileManagerCopiesFileStreamAndContentUri() throws Exception {
        File copy = new File(m_dir, "copy1");
        assertTrue(FileManager.copy(source(), copy));
        assertArrayEquals(m_data, Files.readAllBytes(copy.toPath()));

        copy = new File(m_dir, "copy2");
        // try-with-resources closes both streams before the copy is read back, so all written
        // bytes are in the file at that point.
        try (FileInputStream input = new FileInputStream(source()); FileOutputStream output = new FileOutputStream(copy)) {
            assertTrue(FileManager.copy(input, output));
        }
        assertArrayEquals(m_data, Files.readAllBytes(copy.toPath()));

        Uri uri = Uri.parse("content://VelneLor.Other.Provider/backup");
        // The shadow content resolver serves this stream for the URI, so no real provider has to
        // exist.
        shadowOf(m_app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(m_data));
        copy = new File(m_dir, "copy3");
        assertTrue(FileManager.copy(m_app, uri, copy));
        assertArrayEquals(m_data, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void fileManagerReportsAMissingSource() {
        // A source file that does not exist must yield false rather than throw.
        assertFalse(FileManager.copy(new File(m_dir, "missing"), new File(m_dir, "copy")));
    }

    @Test
    public void messageManagerSendsToRegisteredReceiversOnly() {
        List<Object> received = new ArrayList<>();
        // The method reference appends each message to the list, so the list holds exactly what
        // was delivered.
        MessageManager.Receiver receiver = received::add;
        MessageManager manager = MessageManager.getInstance();

        manager.registerReceiver(receiver);
        manager.sendMessage("on");
        manager.unregisterReceiver(receiver);
        // This message is sent after unregistering, so it must not reach the list; only "on" is
        // expected.
        manager.sendMessage("off");

        assertEquals(List.of("on"), received);
    }

    @Test
    public void timePointAndTimeLengthCrossAParcel() {
        TimePoint point = new TimePoint();
        point.m_time = 1234567890123L;
        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        // Both objects go into one Parcel back to back, so they must be read back in the same
        // order.
        TimeLength.fromSeconds(90).writeToParcel(parcel, 0);
        // Reading starts at the current position, which is at the end after writing; rewinding to
        // 0 reads from the first byte.
        parcel.setDataPosition(0);

        assertEquals(1234567890123L, TimePoint.CREATOR.createFromParcel(parcel).m_time);
        assertEquals(90, TimeLength.CREATOR.createFromParcel(parcel).toSeconds());
        parcel.recycle();
    }

    @Test
    public void aPhoneIsNoTablet() {
        // Under the default test configuration, isTablet must report false.
        assertFalse(Tablet.isTablet(m_app));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void smallestWidthOf600dpIsATablet() {
        assertTrue(Tablet.isTablet(m_app));
    }

    public static class PickColourActivity extends AbsPickActivity {
        /**
         * -1 means no click has reached onListItemClick yet, because every valid position is 0 or
         * above.
         */
        int m_clicked = -1;

        @Override
        protected int getIdLayout() {
            return R.layout.pick_x_and_ad_activity;
        }

        @Override
        protected int getIdListView() {
            return R.id.ListViewList;
        }

        @Override
        protected AbsPickAdapter getAdapter() {
            MatrixCursor cursor = new MatrixCursor(m_columns);
            addRow(cursor, "Red");
            addRow(cursor, "Blue");
            // A two-row cursor gives the list two rows, Red at position 0 and Blue at position 1.
            return new com.velnelor.android.NetworkManagerAd.PickIntentAdapter(this, cursor);
        }

        @Override
        protected void onListItemClick(int position) {
            m_clicked = position;
        }
    }

    @Test
    public void pickActivityShowsItsRowsAndHandsOnTheClickedPosition() {
        PickColourActivity activity = Robolectric.buildActivity(PickColourActivity.class).setup().get();
        ListView vList = activity.findViewById(R.id.ListViewList);

        // Child 1 is the second row, so it must show Blue.
        TextView vMessage = vList.getChildAt(1).findViewById(R.id.TextViewMessage);
        assertEquals("Blue", vMessage.getText().toString());
        vList.performItemClick(vList.getChildAt(1), 1, 0);

        // The position of the clicked row reaches the subclass unchanged.
        assertEquals(1, activity.m_clicked);
    }
}
