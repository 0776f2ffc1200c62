# The repository schema. Each table is a line "table NAME", then the table's body, which may run
# over several lines and ends with ';'. Lines starting with '#' are comments.

table hpmxSchemaVersion
(schemaVersion int);
