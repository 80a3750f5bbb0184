-- Seed of the stand-in Oracle instance ORCL2, loaded by stubs/bin/sqlplus into an in-memory SQLite
-- database on each run (${STUB_MACHINE} stands for the machine folder). It has no product profile table.
-- home=c:\oracle\product\10.2.0\db_1\
-- release=10.2.0.4.0
-- connect=ORCL2
-- login=SYS/Manager10
-- login=TSCM_USER/Welcome1
CREATE TABLE v$database (name VARCHAR2(9), log_mode VARCHAR2(12));
INSERT INTO v$database VALUES ('ORCL2', 'NOARCHIVELOG');
CREATE TABLE v$instance (instance_name VARCHAR2(16), archiver VARCHAR2(7));
INSERT INTO v$instance VALUES ('orcl2', 'STOPPED');
CREATE TABLE v$log ("GROUP#" NUMBER, "SEQUENCE#" NUMBER, status VARCHAR2(16));
INSERT INTO v$log VALUES (1, 7, 'CURRENT');
CREATE TABLE v$parameter (name VARCHAR2(80), value VARCHAR2(512));
INSERT INTO v$parameter VALUES ('audit_trail', 'NONE'), ('remote_login_passwordfile', 'EXCLUSIVE'),
  ('log_archive_dest_1', NULL), ('utl_file_dir', '${STUB_MACHINE}/oracle/utl');
CREATE TABLE v$controlfile (name VARCHAR2(513));
INSERT INTO v$controlfile VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL2/control01.ctl');
CREATE TABLE v$datafile (name VARCHAR2(513));
INSERT INTO v$datafile VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL2/system01.dbf'), ('${STUB_MACHINE}/oracle/oradata/ORCL2/undotbs01.dbf');
CREATE TABLE v$logfile (member VARCHAR2(513));
INSERT INTO v$logfile VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL2/redo01.log');
CREATE TABLE v$pwfile_users (username VARCHAR2(30), sysdba VARCHAR2(5), sysoper VARCHAR2(5));
INSERT INTO v$pwfile_users VALUES ('SYS', 'TRUE', 'TRUE');
CREATE TABLE dba_tablespaces (tablespace_name VARCHAR2(30), contents VARCHAR2(9));
INSERT INTO dba_tablespaces VALUES ('SYSTEM', 'PERMANENT'), ('UNDOTBS1', 'UNDO'), ('TEMP', 'TEMPORARY');
CREATE TABLE dba_data_files (file_name VARCHAR2(513), file_id NUMBER, tablespace_name VARCHAR2(30), bytes NUMBER);
INSERT INTO dba_data_files VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL2/system01.dbf', 1, 'SYSTEM', 314572800),
  ('${STUB_MACHINE}/oracle/oradata/ORCL2/undotbs01.dbf', 2, 'UNDOTBS1', 104857600);
CREATE TABLE dba_temp_files (file_name VARCHAR2(513), file_id NUMBER, tablespace_name VARCHAR2(30), bytes NUMBER);
INSERT INTO dba_temp_files VALUES ('${STUB_MACHINE}/oracle/oradata/ORCL2/temp01.dbf', 1, 'TEMP', 20971520);
CREATE TABLE dba_rollback_segs (segment_name VARCHAR2(30), tablespace_name VARCHAR2(30));
INSERT INTO dba_rollback_segs VALUES ('SYSTEM', 'SYSTEM'), ('_SYSSMU1$', 'UNDOTBS1');
CREATE TABLE dba_users (username VARCHAR2(30), password VARCHAR2(30), profile VARCHAR2(30));
INSERT INTO dba_users VALUES ('SYS', '5638228DAF52805F', 'DEFAULT'), ('SYSTEM', 'D453132A210578E9', 'DEFAULT'),
  ('TSCM_USER', 'C4B1A2D9E8F70615', 'DEFAULT');
CREATE TABLE dba_profiles (profile VARCHAR2(30), resource_name VARCHAR2(32), resource_type VARCHAR2(8), "limit" VARCHAR2(40));
INSERT INTO dba_profiles VALUES ('DEFAULT', 'FAILED_LOGIN_ATTEMPTS', 'PASSWORD', 'UNLIMITED'),
  ('DEFAULT', 'PASSWORD_LIFE_TIME', 'PASSWORD', 'UNLIMITED');
CREATE TABLE dba_roles (role VARCHAR2(30), password_required VARCHAR2(8));
INSERT INTO dba_roles VALUES ('CONNECT', 'NO'), ('DBA', 'NO');
CREATE TABLE dba_role_privs (grantee VARCHAR2(30), granted_role VARCHAR2(30), admin_option VARCHAR2(3), default_role VARCHAR2(3));
INSERT INTO dba_role_privs VALUES ('SYS', 'DBA', 'YES', 'YES'), ('TSCM_USER', 'CONNECT', 'NO', 'YES');
CREATE TABLE dba_sys_privs (grantee VARCHAR2(30), privilege VARCHAR2(40), admin_option VARCHAR2(3));
INSERT INTO dba_sys_privs VALUES ('TSCM_USER', 'SELECT ANY DICTIONARY', 'NO');
CREATE TABLE dba_tab_privs (grantee VARCHAR2(30), owner VARCHAR2(30), table_name VARCHAR2(30), grantor VARCHAR2(30),
  privilege VARCHAR2(40), grantable VARCHAR2(3));
INSERT INTO dba_tab_privs VALUES ('PUBLIC', 'SYS', 'UTL_FILE', 'SYS', 'EXECUTE', 'NO');
CREATE TABLE dba_col_privs (grantee VARCHAR2(30), owner VARCHAR2(30), table_name VARCHAR2(30), column_name VARCHAR2(30),
  grantor VARCHAR2(30), privilege VARCHAR2(40), grantable VARCHAR2(3));
CREATE TABLE dba_stmt_audit_opts (user_name VARCHAR2(30), proxy_name VARCHAR2(30), audit_option VARCHAR2(40),
  success VARCHAR2(10), failure VARCHAR2(10));
CREATE TABLE dba_objects (owner VARCHAR2(30), object_name VARCHAR2(128), object_type VARCHAR2(19));
INSERT INTO dba_objects VALUES ('SYS', 'DUAL', 'TABLE');
CREATE TABLE dba_synonyms (owner VARCHAR2(30), synonym_name VARCHAR2(30), table_owner VARCHAR2(30), table_name VARCHAR2(30),
  db_link VARCHAR2(128));
INSERT INTO dba_synonyms VALUES ('PUBLIC', 'DUAL', 'SYS', 'DUAL', NULL);
