/*
 * Models a stage's postal address, stored in the "Address" table, with state and country ids and
 * names, coordinates and a removed flag. StageAddressTable registers a column for each field, and
 * createModel copies every registered column into the public fields. getId returns addressId, the
 * table's primary key, and stageId holds the StageId column. getAddressLine and getCityLine build
 * display strings from these fields, and Stage.resolveCoordinates reads latitude and longitude
 * from an instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class StageAddress extends Model {
    public final static ModelTable TABLE = new StageAddressTable();
    public long stageId;
    public long addressId;

    public String addressName;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String zip;

    public long stateId;
    public String stateAbbr;
    public String stateName;

    public long countryId;
    public String countryAbbr;
    public String countryName;

    /**
     * If either coordinate is 0.0, Stage.resolveCoordinates ignores this address and falls back to
     * the stage's own position.
     */
    public double latitude;
    public double longitude;

    public boolean removed;
    public long addDate;

    @Override
    public final long getId() {
        return addressId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    public static Long cachedId = null;

    public static final class StageAddressTable extends ModelTable {
        /**
         * Unlike in Stage, the keys "Lat" and "Long" here match their SQL column names, so every
         * key equals its column name.
         */
        public StageAddressTable() {
            addColumn("StageId", new com.bridania.master.modelcore.ModelTable.LongColumn("StageId"));
            addColumn("AddressId", new com.bridania.master.modelcore.ModelTable.LongColumn("AddressId"));
            addColumn("AddressName", new StringColumn("AddressName"));
            addColumn("Address1", new StringColumn("Address1"));
            addColumn("Address2", new StringColumn("Address2"));
            addColumn("Address3", new StringColumn("Address3"));
            addColumn("City", new StringColumn("City"));
            addColumn("Zip", new StringColumn("Zip"));
            addColumn("StateId", new com.bridania.master.modelcore.ModelTable.LongColumn("StateId"));
            addColumn("StateAbbr", new StringColumn("StateAbbr"));
            addColumn("StateName", new StringColumn("StateName"));
            addColumn("CountryId", new com.bridania.master.modelcore.ModelTable.LongColumn("CountryId"));
            addColumn("CountryAbbr", new StringColumn("CountryAbbr"));
            addColumn("CountryName", new StringColumn("CountryName"));
            addColumn("Lat", new DoubleColumn("Lat"));
            addColumn("Long", new DoubleColumn("Long"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("AddDate", new com.bridania.master.modelcore.ModelTable.LongColumn("AddDate"));
        }

        @Override
        public final String getIdColumn() {
            return "AddressId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.STAGE_ADDRESS;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList(new String[]{getTableName()});
        }

        @Override
        public final String getCreateTableSql() {
            // AddressId, not StageId, is the primary key, so the schema allows several address
            // rows with the same StageId.
            return "CREATE TABLE IF NOT EXISTS Address(" +
                    "AddressId INTEGER PRIMARY KEY," +
                    "StageId INTEGER," +
                    "AddressName TEXT," +
                    "Address1 TEXT," +
                    "Address2 TEXT," +
                    "Address3 TEXT," +
                    "City TEXT," +
                    "Zip TEXT," +
                    "StateId INTEGER," +
                    "StateAbbr TEXT," +
                    "StateName TEXT," +
                    "CountryId INTEGER," +
                    "CountryAbbr TEXT," +
                    "CountryName TEXT," +
                    "Lat REAL," +
                    "Long REAL," +
                    "IsRemoved INTEGER," +
                    "AddDate INTEGER," +
                    "ExtraA INTEGER," +
                    "ExtraB INTEGER," +
                    "ExtraC TEXT" +
                    ")";
        }

        @Override
        public final String getTableName() {
            return "Address";
        }

        @Override
        public final StageAddress createModel(final Cursor cursor) {
            final StageAddress stageAddress = new StageAddress();
            stageAddress.stageId = getLong(cursor, "StageId");
            stageAddress.addressId = getLong(cursor, "AddressId");
            stageAddress.addressName = getString(cursor, "AddressName");
            stageAddress.address1 = getString(cursor, "Address1");
            stageAddress.address2 = getString(cursor, "Address2");
            stageAddress.address3 = getString(cursor, "Address3");
            stageAddress.city = getString(cursor, "City");
            stageAddress.zip = getString(cursor, "Zip");
            stageAddress.stateId = getLong(cursor, "StateId");
            stageAddress.stateAbbr = getString(cursor, "StateAbbr");
            stageAddress.stateName = getString(cursor, "StateName");
            stageAddress.countryId = getLong(cursor, "CountryId");
            stageAddress.countryAbbr = getString(cursor, "CountryAbbr");
            stageAddress.countryName = getString(cursor, "CountryName");
            stageAddress.latitude = getDouble(cursor, "Lat");
            stageAddress.longitude = getDouble(cursor, "Long");
            // IsRemoved is declared INTEGER in SQL and is read back as a boolean.
            stageAddress.removed = getBoolean(cursor, "IsRemoved");
            stageAddress.addDate = getLong(cursor, "AddDate");
            return stageAddress;
        }
    }

    /**
     * address2 is added only after address1, and address3 only after address2, so a gap ends the
     * line. For example, address1 "1 Main St", address2 null and address3 "Suite 5" give "1 Main
     * St". With address1 null the result is the empty string.
     */
    public final String getAddressLine() {
        String addressLine = "";
        if(address1 != null) {
            addressLine += address1;
            if(address2 != null) {
                addressLine += ", " + address2;

                if(address3 != null) {
                    addressLine += ", " + address3;
                }
            }
        }
        return addressLine;
    }

    /**
     * Each part has its own null check and brings its separator with it. City "Dayton", stateName
     * "Ohio" and zip "45402" give "Dayton, Ohio 45402", and with city null the result is ", Ohio
     * 45402". The full state name is used, not stateAbbr.
     */
    public final String getCityLine() {
        String cityLine = "";
        if(city != null) {
            cityLine += city;
        }
        if(stateName != null) {
            cityLine += ", " + stateName;
        }
        if(zip != null) {
            cityLine += " " + zip;
        }
        return cityLine;
    }
}
