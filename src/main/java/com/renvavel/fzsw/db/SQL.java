/*
 * Holds the DDL that DBHelper runs to create the Score table.
 */
package com.renvavel.fzsw.db;

public class SQL {

    static public final String CREATE_TABLE = "create table Score(id integer primary key autoincrement,name varchar(20),point integer)";

}
