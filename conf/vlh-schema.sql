-- The table of the VLH database service: one row a value, keyed by partition and key.
-- PutValue inserts and, when the key is taken (primary key), updates.
CREATE TABLE VLH_VALUE (
  PARTITION_NAME VARCHAR(200) NOT NULL,
  VALUE_KEY VARCHAR(200) NOT NULL,
  VALUE_DATA VARBINARY(1048576),
  PRIMARY KEY (PARTITION_NAME, VALUE_KEY)
);
