# The repository schema with the table of example/MxExampleDevice.java.

table hpmxSchemaVersion
(schemaVersion int);

table mxexample_device
(Name varchar(64) primary key,
 GUID varchar(64),
 Aliases text);
