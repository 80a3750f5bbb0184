-- Seed of the stand-in Oracle instance ORCL, loaded by stubs/bin/sqlplus into an in-memory SQLite
-- database on each run (${STUB_MACHINE} stands for the machine folder).
-- home=c:\oracle\product\10.2.0\db_1\
-- release=10.2.0.4.0
-- connect=ORCL,ORCL.EXAMPLE.COM
-- login=SYS/Manager10
-- login=TSCM_USER/Welcome1
CREATE TABLE v$database (name VARCHAR2(9), log_mode VARCHAR2(12));
INSERT INTO v$database VALUES ('ORCL', 'ARCHIVELOG');
CREATE TABLE v$instance (instance_name VARCHAR2(16), archiver VARCHAR2(7));
INSERT INTO v$instance VALUES ('orcl', 'STARTED');
CREATE TABLE v$log ("GROUP#" NUMBER, "SEQUENCE#" NUMBER, status VARCHAR2(16));
INSERT INTO v$log VALUES (1, 101, 'INACTIVE'), (2, 102, 'CURRENT');
CREATE TABLE v$parameter (name VARCHAR2(80), value VARCHAR2(512));
INSERT INTO v$parameter VALUES ('audit_trail', 'DB'), ('remote_login_passwordfile', 'EXCLUSIVE'),
  ('o7_dictionary_accessibility', 'FALSE'), ('log_archive_dest_1', 'LOCATION=${STUB_MACHINE}/oracle/arch/ORCL'),
  ('log_archive_dest_2', NULL), ('log_archive_dest_state_1', 'enable'), ('log_archive_format', 'ARC%S_%R.%T'),
  ('ifile', '${STUB_MACHINE}/oracle/admin/ORCL/ifile.ora'), ('utl_file_dir', NULL);
CREATE TABLE v$controlfile (name VARCHAR2(513));
INSERT INTO v$controlfile VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL/control01.ctl');
CREATE TABLE v$datafile (name VARCHAR2(513));
INSERT INTO v$datafile VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL/system01.dbf'), ('${STUB_MACHINE}/oracle/oradata/ORCL/undotbs01.dbf'), ('${STUB_MACHINE}/oracle/oradata/ORCL/users01.dbf'), ('${STUB_MACHINE}/oracle/oradata/ORCL/temp02.dbf');
CREATE TABLE v$logfile (member VARCHAR2(513));
INSERT INTO v$logfile VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL/redo01.log'), ('${STUB_MACHINE}/oracle/oradata/ORCL/redo02.log');
CREATE TABLE v$pwfile_users (username VARCHAR2(30), sysdba VARCHAR2(5), sysoper VARCHAR2(5));
INSERT INTO v$pwfile_users VALUES ('SYS', 'TRUE', 'TRUE'), ('TSCM_USER', 'FALSE', 'TRUE');
CREATE TABLE dba_tablespaces (tablespace_name VARCHAR2(30), contents VARCHAR2(9));
INSERT INTO dba_tablespaces VALUES ('SYSTEM', 'PERMANENT'), ('UNDOTBS1', 'UNDO'), ('USERS', 'PERMANENT'),
  ('TEMP', 'TEMPORARY'), ('TEMP2', 'TEMPORARY');
CREATE TABLE dba_data_files (file_name VARCHAR2(513), file_id NUMBER, tablespace_name VARCHAR2(30), bytes NUMBER);
INSERT INTO dba_data_files VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL/system01.dbf', 1, 'SYSTEM', 524288000),
  ('${STUB_MACHINE}/oracle/oradata/ORCL/undotbs01.dbf', 2, 'UNDOTBS1', 209715200),
  ('${STUB_MACHINE}/oracle/oradata/ORCL/users01.dbf', 4, 'USERS', 5242880),
  ('${STUB_MACHINE}/oracle/oradata/ORCL/temp02.dbf', 5, 'TEMP2', 10485760);
CREATE TABLE dba_temp_files (file_name VARCHAR2(513), file_id NUMBER, tablespace_name VARCHAR2(30), bytes NUMBER);
INSERT INTO dba_temp_files VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL/temp01.dbf', 1, 'TEMP', 20971520);
CREATE TABLE dba_rollback_segs (segment_name VARCHAR2(30), tablespace_name VARCHAR2(30));
INSERT INTO dba_rollback_segs VALUES ('SYSTEM', 'SYSTEM'), ('_SYSSMU1$', 'UNDOTBS1'), ('_SYSSMU2$', 'UNDOTBS1');
CREATE TABLE dba_users (username VARCHAR2(30), password VARCHAR2(30), profile VARCHAR2(30));
INSERT INTO dba_users VALUES ('SYS', '8A8F025737A9097A', 'DEFAULT'), ('SYSTEM', '2D594E86F93B17A1', 'DEFAULT'),
  ('DBSNMP', 'E040AA93FBC49A4E', 'MONITORING_PROFILE'), ('SCOTT', 'F894844C34402B67', 'DEFAULT'),
  ('TSCM_USER', 'B1B2A0C8F5B7C6D3', 'DEFAULT'), ('OPS$WINSRV01\ADMINISTRATOR', 'EXTERNAL', 'DEFAULT');
CREATE TABLE dba_profiles (profile VARCHAR2(30), resource_name VARCHAR2(32), resource_type VARCHAR2(8), "limit" VARCHAR2(40));
INSERT INTO dba_profiles VALUES ('DEFAULT', 'FAILED_LOGIN_ATTEMPTS', 'PASSWORD', '10'),
  ('DEFAULT', 'PASSWORD_LIFE_TIME', 'PASSWORD', 'UNLIMITED'), ('DEFAULT', 'PASSWORD_VERIFY_FUNCTION', 'PASSWORD', 'NULL'),
  ('DEFAULT', 'SESSIONS_PER_USER', 'KERNEL', 'UNLIMITED'), ('MONITORING_PROFILE', 'FAILED_LOGIN_ATTEMPTS', 'PASSWORD', 'UNLIMITED');
CREATE TABLE dba_roles (role VARCHAR2(30), password_required VARCHAR2(8));
INSERT INTO dba_roles VALUES ('CONNECT', 'NO'), ('RESOURCE', 'NO'), ('DBA', 'NO'), ('APP_ADMIN', 'YES');
CREATE TABLE dba_role_privs (grantee VARCHAR2(30), granted_role VARCHAR2(30), admin_option VARCHAR2(3), default_role VARCHAR2(3));
INSERT INTO dba_role_privs VALUES ('SYS', 'DBA', 'YES', 'YES'), ('SCOTT', 'CONNECT', 'NO', 'YES'),
  ('SCOTT', 'RESOURCE', 'NO', 'YES'), ('TSCM_USER', 'CONNECT', 'NO', 'YES');
CREATE TABLE dba_sys_privs (grantee VARCHAR2(30), privilege VARCHAR2(40), admin_option VARCHAR2(3));
INSERT INTO dba_sys_privs VALUES ('DBA', 'CREATE SESSION', 'YES'), ('SCOTT', 'UNLIMITED TABLESPACE', 'NO'),
  ('TSCM_USER', 'SELECT ANY DICTIONARY', 'NO');
CREATE TABLE dba_tab_privs (grantee VARCHAR2(30), owner VARCHAR2(30), table_name VARCHAR2(30), grantor VARCHAR2(30),
  privilege VARCHAR2(40), grantable VARCHAR2(3));
INSERT INTO dba_tab_privs VALUES ('PUBLIC', 'SYS', 'UTL_FILE', 'SYS', 'EXECUTE', 'NO'),
  ('SCOTT', 'SYS', 'UTL_FILE', 'SYS', 'EXECUTE', 'NO'), ('TSCM_USER', 'SYS', 'DBA_USERS', 'SYS', 'SELECT', 'NO');
CREATE TABLE dba_col_privs (grantee VARCHAR2(30), owner VARCHAR2(30), table_name VARCHAR2(30), column_name VARCHAR2(30),
  grantor VARCHAR2(30), privilege VARCHAR2(40), grantable VARCHAR2(3));
INSERT INTO dba_col_privs VALUES ('APP_ADMIN', 'SCOTT', 'EMP', 'SAL', 'SCOTT', 'UPDATE', 'NO');
CREATE TABLE dba_stmt_audit_opts (user_name VARCHAR2(30), proxy_name VARCHAR2(30), audit_option VARCHAR2(40),
  success VARCHAR2(10), failure VARCHAR2(10));
INSERT INTO dba_stmt_audit_opts VALUES (NULL, NULL, 'CREATE SESSION', 'BY ACCESS', 'BY ACCESS'),
  ('SCOTT', NULL, 'TABLE', 'BY SESSION', 'NOT SET');
CREATE TABLE dba_objects (owner VARCHAR2(30), object_name VARCHAR2(128), object_type VARCHAR2(19));
INSERT INTO dba_objects VALUES ('SYS', 'DUAL', 'TABLE'), ('SCOTT', 'EMP', 'TABLE');
CREATE TABLE dba_synonyms (owner VARCHAR2(30), synonym_name VARCHAR2(30), table_owner VARCHAR2(30), table_name VARCHAR2(30),
  db_link VARCHAR2(128));
INSERT INTO dba_synonyms VALUES ('PUBLIC', 'DUAL', 'SYS', 'DUAL', NULL), ('PUBLIC', 'OLD_EMP', 'SCOTT', 'OLD_EMP', NULL),
  ('SCOTT', 'REMOTE_EMP', 'SCOTT', 'EMP2', 'HQ.EXAMPLE.COM');
CREATE TABLE system.SQLPLUS_PRODUCT_PROFILE (product VARCHAR2(30), userid VARCHAR2(30), attribute VARCHAR2(240),
  scope VARCHAR2(240), numeric_value NUMBER, char_value VARCHAR2(240));
INSERT INTO system.SQLPLUS_PRODUCT_PROFILE VALUES ('SQL*Plus', 'SCOTT', 'HOST', NULL, NULL, 'DISABLED');
