-- Tables of the service that this code reads and writes (Oracle SQL, run by H2 in Oracle mode).
-- The tables revoline_<idcrlissuer> are made by the CRL loader.
create table ca (
  idca int primary key,
  idissuer int,
  certificate blob,
  iscrlpublisher char(1) default 'N',
  hascrlpublisher int
);
create table catrustdom (idca int, idtrustdom varchar2(64), istrusted char(1));
create table hashca (idca int);
create table crl (idcrl int, idcrlissuer int, crlstatus char(1));
create table icrl (idcrl int);
create table hcrl (idcrl int);
create table requestcrl (idcrl int);
create table validationpolicy (
  idvp varchar2(64),
  version int,
  name varchar2(255),
  isvalid char(1),
  isactive char(1),
  vercer char(1),
  valrev char(1),
  vercac char(1),
  sigrep char(1)
);
create table vptrustdom (idtrustdom varchar2(64), idvp varchar2(64), isdefault char(1));
create table validpath (
  idvp varchar2(64),
  version int,
  idtrustdom varchar2(64),
  idrootca int,
  idissuer int,
  idobject int,
  pathorder int,
  creationdate date
);
