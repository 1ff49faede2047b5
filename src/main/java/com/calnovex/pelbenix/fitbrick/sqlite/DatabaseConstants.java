/*
 * Holds the database schema as string constants. Interfaces under Tables give each table's name
 * and CREATE TABLE statement, and interfaces under Columns give column names. The table managers
 * shown implement one interface from each group, so TableName, SqlCreateTable and the column
 * constants resolve in them without qualification. Column values must match the names written into
 * the CREATE statements, because ContentValues and getColumnIndexOrThrow look columns up by these
 * strings.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

public class DatabaseConstants
{
    /**
     * Fields declared in an interface are implicitly public static final, so each TableName and
     * SqlCreateTable is a compile-time constant shared by every class that implements the
     * interface.
     */
    static class Tables
    {
        interface FatUserTable
        {
            String TableName = "FatUser";
            /**
             * Every table has an autoincrement _id key. Here a_id and u_id are required, while the
             * profile fields, height and target may be NULL.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "u_id INTEGER NOT NULL, " +
                    "nickname TEXT, " +
                    "img_uri TEXT, " +
                    "gender INTEGER, " +
                    "birth TEXT, " +
                    "height FLOAT, " +
                    "target FLOAT);";
        }

        interface BabyUserTable
        {
            String TableName = "BabyUser";
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "u_id INTEGER NOT NULL, " +
                    "nickname TEXT, " +
                    "img_uri TEXT, " +
                    "gender INTEGER, " +
                    "birth TEXT);";
        }

        interface FatWeightTable
        {
            String TableName = "FatWeight";
            /**
             * measured_time and company are NOT NULL, so an insert that omits either one fails.
             * All body-composition measurements may be NULL.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "u_id INTEGER NOT NULL, " +
                    "measured_time INTEGER NOT NULL, " +
                    "company INTEGER NOT NULL, " +
                    "weight Float, " +
                    "fat Float, " +
                    "muscle Float, " +
                    "moisture Float, " +
                    "bmr Float, " +
                    "bmi Float, " +
                    "bone Float, " +
                    "protein Float, " +
                    "skeletal_muscle Float, " +
                    "muscle_control Float, " +
                    "weight_control Float, " +
                    "standard_weight Float, " +
                    "fat_mass Float, " +
                    "fat_free_mass Float, " +
                    "visceral_fat Float, " +
                    "obesity_level Float, " +
                    "body_age Float);";
        }

        interface BabyWeightTable
        {
            String TableName = "BabyWeight";
            /**
             * Uses the same required columns as FatWeight, with three measurement columns in place
             * of the body-composition set.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "u_id INTEGER NOT NULL, " +
                    "measured_time INTEGER NOT NULL, " +
                    "company INTEGER NOT NULL, " +
                    "weight Float, " +
                    "body_length Float, " +
                    "head_circumference Float);";
        }

        interface DeviceTable
        {
            String TableName = "Device";
            /**
             * Only a_id is required for a device. The address column, which DatabaseManager passes
             * as the lookup value for devices, may still be NULL in the schema.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "address TEXT, " +
                    "name TEXT, " +
                    "company INTEGER, " +
                    "category INTEGER, " +
                    "type INTEGER);";
        }
    }

    /**
     * Shared names live in User and Weight, and the per-table interfaces extend them. Both FatUser
     * and BabyUser therefore expose AccountId through Birth, plus their own additions.
     */
    public static class Columns {
        interface User {
            String AccountId = "a_id";
            String UserId = "u_id";
            String Nickname = "nickname";
            String ImgUri = "img_uri";
            String Gender = "gender";
            String Birth = "birth";
        }

        /**
         * The member Weight has the same name as this interface. In implementing classes the plain
         * name Weight used as a value refers to the column string "weight".
         */
        interface Weight {
            String AccountId = "a_id";
            String UserId = "u_id";
            String MeasuredTime = "measured_time";
            String CompanyCode = "company";
            String Weight = "weight";
        }

        public interface Device {
            String AccountId = "a_id";
            String DeviceAddress = "address";
            String DeviceName = "name";
            String CompanyCode = "company";
            String Category = "category";
            String Type = "type";
        }

        /**
         * Adds the two FatUser columns, height and target, to the shared User names.
         */
        public interface FatUser extends User {
            String Height = "height";
            String TargetWeight = "target";
        }

        public interface FatWeight extends Weight {
            String Fat = "fat";
            String Muscle = "muscle";
            String Moisture = "moisture";
            String BMR = "bmr";
            String BMI = "bmi";
            String Bone = "bone";
            String Protein = "protein";
            String SkeletalMuscle = "skeletal_muscle";
            String MuscleControl = "muscle_control";
            String WeightControl = "weight_control";
            String StandardWeight = "standard_weight";
            String FatMass = "fat_mass";
            String FatFreeMass = "fat_free_mass";
            String VisceralFat = "visceral_fat";
            String ObesityLevel = "obesity_level";
            String BodyAge = "body_age";
        }

        /**
         * Adds no columns, because the BabyUser table has exactly the base User columns.
         */
        public interface BabyUser extends User {
        }

        /**
         * Adds body_length and head_circumference to the shared Weight names, matching the
         * BabyWeight CREATE statement.
         */
        public interface BabyWeight extends Weight {
            String BodyLength= "body_length";
            String HeadCircumference= "head_circumference";
        }
    }


    /**
     * File name of the SQLite database that DatabaseManager opens.
     */
    public static final String DATABASE_NAME = "scales.db";
}
