/*
 * Exposes connection settings as read-only cursors with one row each. Each row has columns _id,
 * fixed at 0, and connection, holding a TypeConnection name. query picks the value by URI path.
 * /ConnectionDefault resolves the 1st network's connection through Preferences.getConnection, and
 * each connection-key path reads that bearer's setting directly. These are the paths the
 * Preferences setters notify, so observers can re-query on change.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class SettingsProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		// Every URI reports the same MIME type, whatever its path.
		return "text/plain";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Insert, update and delete change nothing, so the settings can only be written through
		// Preferences.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		final String path = uri.getPath();

		// 対象となるネットワークのカーソルを用意
		MatrixCursor cursor = null;
		if (path.equals("/ConnectionDefault"))
		{
			// Row template: _id stays 0, and the connection cell is filled in below.
			final String columns[] =
			{
				BaseColumns._ID, "connection"
			};
			final Object row[] =
			{
				0, null
			};
			cursor = new MatrixCursor(columns);

			final Context cont = getContext();
			final Network.TypeNetwork network = Preferences.get1stNetwork(cont);
			Network.TypeConnection connection = Preferences.getConnection(cont, network);
			// getConnection returns null for a network type with no case, such as None, and the
			// row then holds no connection.
			String value = (connection != null) ? connection.name() : null;
			row[1] = value;
			cursor.addRow(row);
		}
		else if (path.equals("/" + Preferences.m_keyConnectionMobile))
		{
			final String columns[] =
			{
				BaseColumns._ID, "connection"
			};
			final Object row[] =
			{
				0, null
			};
			cursor = new MatrixCursor(columns);

			final Context cont = getContext();
			final Network.TypeConnection connection = Preferences.getMobileConnection(cont);
			// getMobileConnection goes through valueOf, which throws rather than returning null,
			// so this branch needs no null check. The Wifi, Bluetooth and Nfc branches rely on the
			// same behaviour.
			final String value = connection.name();
			row[1] = value;
			cursor.addRow(row);
		}
		else if (path.equals("/" + Preferences.m_keyConnectionWifi))
		{
			final String columns[] =
			{
				BaseColumns._ID, "connection"
			};
			final Object row[] =
			{
				0, null
			};
			cursor = new MatrixCursor(columns);

			final Context cont = getContext();
			final Network.TypeConnection connection = Preferences.getWifiConnection(cont);
			final String value = connection.name();
			row[1] = value;
			cursor.addRow(row);
		}
		else if (path.equals("/" + Preferences.m_keyConnectionBluetooth))
		{
			final String columns[] =
			{
				BaseColumns._ID, "connection"
			};
			final Object row[] =
			{
				0, null
			};
			cursor = new MatrixCursor(columns);

			final Context cont = getContext();
			final Network.TypeConnection connection = Preferences.getBluetoothConnection(cont);
			final String value = connection.name();
			row[1] = value;
			cursor.addRow(row);
		}
		else if (path.equals("/" + Preferences.m_keyConnectionNfc))
		{
			final String columns[] =
			{
				BaseColumns._ID, "connection"
			};
			final Object row[] =
			{
				0, null
			};
			cursor = new MatrixCursor(columns);

			final Context cont = getContext();
			final Network.TypeConnection connection = Preferences.getNfcConnection(cont);
			final String value = connection.name();
			row[1] = value;
			cursor.addRow(row);
		}
		// Null for any path that matched none of the branches.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
// class SettingsProvider
