-- 表结构与初始数据，启动时库中没有 sys_user 表则执行
CREATE TABLE sys_user (id VARCHAR(32) PRIMARY KEY, loginname VARCHAR(100) UNIQUE, username VARCHAR(100), password VARCHAR(64), unitid VARCHAR(32));
CREATE TABLE sys_role (id VARCHAR(32) PRIMARY KEY, code VARCHAR(50), name VARCHAR(100));
CREATE TABLE sys_user_role (userId VARCHAR(32), roleId VARCHAR(32), unionid VARCHAR(32));
CREATE TABLE sys_menu (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100), path VARCHAR(255), permission VARCHAR(255), icon VARCHAR(100));
CREATE TABLE sys_role_menu (roleId VARCHAR(32), menuId VARCHAR(32));
CREATE TABLE sys_union (id VARCHAR(32) PRIMARY KEY, unionname VARCHAR(100), unioncode VARCHAR(50));
CREATE TABLE sys_unit (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100), unionid VARCHAR(32));
CREATE TABLE sys_club (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100), code VARCHAR(50), fzr VARCHAR(32));
CREATE TABLE sys_club_user (id VARCHAR(32) PRIMARY KEY, clubid VARCHAR(32), userid VARCHAR(32), status INT);
CREATE TABLE sys_signature (id VARCHAR(32) PRIMARY KEY, data MEDIUMTEXT);
CREATE TABLE sys_file (id VARCHAR(32) PRIMARY KEY, reid VARCHAR(32), filename VARCHAR(255), filepath VARCHAR(255));
CREATE VIEW `user` AS SELECT u.id, u.loginname, u.username, u.unitid, su.unionid, un.unionname, un.unioncode
  FROM sys_user u LEFT JOIN sys_unit su ON su.id = u.unitid LEFT JOIN sys_union un ON un.id = su.unionid;
CREATE TABLE state (state_id INT PRIMARY KEY, state_name VARCHAR(50), state_color VARCHAR(20));
CREATE TABLE activity_bx (id VARCHAR(32) PRIMARY KEY, year INT, activity_type INT, state_id VARCHAR(10), apply_time VARCHAR(20),
  user_id VARCHAR(32), user_name VARCHAR(100), user_signature VARCHAR(32), activity_id VARCHAR(32), activity_name VARCHAR(255),
  activity_time VARCHAR(50), activity_number VARCHAR(20), activity_money DOUBLE, activity_card_number VARCHAR(50), venue VARCHAR(255),
  activity_content TEXT, files VARCHAR(1000),
  association_principal_id VARCHAR(32), association_principal_time VARCHAR(20), association_principal_idea VARCHAR(500), association_principalSign_id VARCHAR(32),
  division_chairman VARCHAR(32), division_chairman_name VARCHAR(32), division_chairman_time VARCHAR(20), division_chairman_idea VARCHAR(500),
  accounting VARCHAR(32), accounting_name VARCHAR(32), accounting_time VARCHAR(20), accounting_idea VARCHAR(500),
  confirm_trade VARCHAR(32), confirm_trade_name VARCHAR(32), confirm_trade_time VARCHAR(20), confirm_trade_idea VARCHAR(500),
  union_chairman VARCHAR(32), union_chairman_name VARCHAR(32), union_chairman_time VARCHAR(20), union_chairman_idea VARCHAR(500),
  union_cashier VARCHAR(32), union_cashier_name VARCHAR(32), union_cashier_time VARCHAR(20), union_cashier_idea VARCHAR(500));
CREATE TABLE goods (id VARCHAR(32) PRIMARY KEY, reid VARCHAR(32), name VARCHAR(255), price DOUBLE);
CREATE TABLE activity_file (id VARCHAR(32) PRIMARY KEY, activity_id VARCHAR(32), name VARCHAR(255), url VARCHAR(255), time VARCHAR(20));
CREATE TABLE activity_tissue (id VARCHAR(32) PRIMARY KEY, name VARCHAR(255), type INT, unionId VARCHAR(32), clubId VARCHAR(32), activityCode VARCHAR(20));
CREATE TABLE hd_type (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100));
CREATE TABLE hd_xhd (id VARCHAR(32) PRIMARY KEY, hdlxid VARCHAR(32), hdxmid VARCHAR(32), xhdmc VARCHAR(255), hddz VARCHAR(255),
  bmkssj DATETIME, bmjssj DATETIME, hdkssj DATETIME, hdjssj DATETIME);
CREATE TABLE hd_fhhd (id VARCHAR(32) PRIMARY KEY, hdlxid VARCHAR(32), hdxmid VARCHAR(32), fhdmc VARCHAR(255), hddz VARCHAR(255),
  bmkssj DATETIME, bmjssj DATETIME, hdkssj DATETIME, hdjssj DATETIME, unionid VARCHAR(32));
CREATE TABLE hd_sthd (id VARCHAR(32) PRIMARY KEY, hdlxid VARCHAR(32), hdxmid VARCHAR(32), hdmc VARCHAR(255), hddz VARCHAR(255),
  bmkssj DATETIME, bmjssj DATETIME, hdkssj DATETIME, hdjssj DATETIME, stid VARCHAR(32));
CREATE TABLE hd_xhdbm (id VARCHAR(32) PRIMARY KEY, hdid VARCHAR(32), userid VARCHAR(32));
CREATE TABLE hd_fhdbm (id VARCHAR(32) PRIMARY KEY, hdid VARCHAR(32), userid VARCHAR(32));
CREATE TABLE hd_sthdbm (id VARCHAR(32) PRIMARY KEY, sthdid VARCHAR(32), userid VARCHAR(32));
CREATE TABLE costs_set (id VARCHAR(32) PRIMARY KEY, year INT, union_avg FLOAT, club_avg FLOAT);
CREATE TABLE jf_yjgh (id VARCHAR(32) PRIMARY KEY, unionId VARCHAR(32), year INT, usedQuota INT);
CREATE TABLE jf_club (id VARCHAR(32) PRIMARY KEY, club_id VARCHAR(32), year INT, history_clubname VARCHAR(100), history_member FLOAT,
  history_club_avg FLOAT, total_quota FLOAT, used_quota INT, reason VARCHAR(500), state INT);
CREATE TABLE jf_use (id VARCHAR(32) PRIMARY KEY, adjust_id VARCHAR(32), apply_id VARCHAR(32), project VARCHAR(255), adjust_money INT,
  adjust_person VARCHAR(32), adjust_time VARCHAR(20));
CREATE TABLE jf_bxyy (id VARCHAR(32) PRIMARY KEY, booking_person_id VARCHAR(32), booking_person_phone VARCHAR(50), booking_time VARCHAR(20),
  rei_matter VARCHAR(500), rei_money VARCHAR(50), rei_card_number VARCHAR(50), audit_status INT,
  chairman_id VARCHAR(32), chairman_opinion VARCHAR(500), chairman_time VARCHAR(20), finance_id VARCHAR(32), finance_opinion VARCHAR(500), finance_time VARCHAR(20));
CREATE TABLE jf_bxyy_fj (id VARCHAR(32) PRIMARY KEY, booking_id VARCHAR(32), name VARCHAR(255), url VARCHAR(255), time VARCHAR(20));

INSERT INTO state VALUES (1000, '待协会负责人审核', '#909399'), (1005, '协会负责人审核未通过', '#F56C6C'),
  (1010, '待部门工会审核', '#909399'), (1015, '部门工会审核未通过', '#F56C6C'), (1020, '待会计审核', '#909399'), (1025, '会计审核未通过', '#F56C6C'),
  (1030, '待校工会副主席审核', '#909399'), (1035, '校工会副主席审核未通过', '#F56C6C'), (1040, '待校工会主席审核', '#909399'),
  (1045, '校工会主席审核未通过', '#F56C6C'), (1050, '待校工会出纳审核', '#909399'), (1055, '出纳审核未通过', '#F56C6C'), (1060, '报销完成', '#67C23A');
INSERT INTO sys_union VALUES ('union1', '示例学院工会', 'GH001');
INSERT INTO sys_unit VALUES ('unit1', '示例学院', 'union1');
INSERT INTO sys_club VALUES ('club1', '示例协会', 'XH001', 'u_h02');
INSERT INTO hd_type VALUES ('t1', '文体活动'), ('t2', '学术活动');
INSERT INTO jf_yjgh VALUES ('yjgh1', 'union1', YEAR(NOW()), 0);
-- 角色：审核链各环节的角色 id 与报销记录查询中的一致
INSERT INTO sys_role VALUES ('r_sysadmin', 'sysadmin', '系统管理员'), ('c17d7a777dd24d36b4b268037b959faf', 'H02', '协会负责人'),
  ('5d342e614e9a48288d50154bcdcc75d3', 'H04', '部门工会主席'), ('4f72d9259837486a8092c19897fa9dd6', 'xghkj', '校工会会计'),
  ('3a87d9e925174f59bbbe86fcf2be3a91', 'wyh03', '校工会副主席'), ('3dad064faf134a6fb6ec3437ff2e09e2', 'wyh02', '校工会主席'),
  ('20270bcf02fd4acfbfa3ab06217e8301', 'xghcn', '校工会出纳'), ('r_a06', 'A06', '基层工会'), ('r_gh01', 'gh01', '工会主席'),
  ('r_gh12', 'gh12', '工会财务'), ('r_member', 'member', '会员');
-- 密码均为 123456
INSERT INTO sys_user VALUES ('u_admin', 'admin', '管理员', SHA2('123456', 256), 'unit1'), ('u_h02', 'h02', '协会负责人', SHA2('123456', 256), 'unit1'),
  ('u_h04', 'h04', '部门工会主席', SHA2('123456', 256), 'unit1'), ('u_xghkj', 'xghkj', '会计', SHA2('123456', 256), 'unit1'),
  ('u_wyh03', 'wyh03', '副主席', SHA2('123456', 256), 'unit1'), ('u_wyh02', 'wyh02', '主席', SHA2('123456', 256), 'unit1'),
  ('u_xghcn', 'xghcn', '出纳', SHA2('123456', 256), 'unit1'), ('u_a06', 'a06', '基层工会', SHA2('123456', 256), 'unit1'),
  ('u_gh01', 'gh01', '工会主席', SHA2('123456', 256), 'unit1'), ('u_gh12', 'gh12', '工会财务', SHA2('123456', 256), 'unit1'),
  ('u_member', 'member', '会员', SHA2('123456', 256), 'unit1');
INSERT INTO sys_user_role VALUES ('u_admin', 'r_sysadmin', 'union1'), ('u_h02', 'c17d7a777dd24d36b4b268037b959faf', 'union1'),
  ('u_h04', '5d342e614e9a48288d50154bcdcc75d3', 'union1'), ('u_xghkj', '4f72d9259837486a8092c19897fa9dd6', 'union1'),
  ('u_wyh03', '3a87d9e925174f59bbbe86fcf2be3a91', 'union1'), ('u_wyh02', '3dad064faf134a6fb6ec3437ff2e09e2', 'union1'),
  ('u_xghcn', '20270bcf02fd4acfbfa3ab06217e8301', 'union1'), ('u_a06', 'r_a06', 'union1'), ('u_gh01', 'r_gh01', 'union1'),
  ('u_gh12', 'r_gh12', 'union1'), ('u_member', 'r_member', 'union1');
INSERT INTO sys_club_user VALUES ('cu1', 'club1', 'u_h02', 3), ('cu2', 'club1', 'u_member', 3);
INSERT INTO sys_menu VALUES ('m1', '经费申请', '/platform/jf/Funds/apply', 'sys.jf.Funds.apply', 'ti-wallet'),
  ('m2', '活动申请', '/platform/jf/activity_bx/apply', 'sys.jf.activity_bx.apply', 'ti-pencil'),
  ('m3', '报销记录', '/platform/jf/activity_bx/recording', 'sys.jf.activity_bx.recording', 'ti-list'),
  ('m4', '协会负责人审核', '/platform/jf/activity_bx/association', 'sys.jf.activity_bx.association', 'ti-flag'),
  ('m5', '部门工会审核', '/platform/jf/activity_bx/division', 'sys.jf.activity_bx.division', 'ti-home'),
  ('m6', '会计审核', '/platform/jf/activity_bx/accounting', 'sys.jf.activity_bx.accounting', 'ti-money'),
  ('m7', '副主席审核', '/platform/jf/activity_bx/confirm', 'sys.jf.activity_bx.confirm', 'ti-check'),
  ('m8', '主席审核', '/platform/jf/activity_bx/union', 'sys.jf.activity_bx.union', 'ti-crown'),
  ('m9', '出纳审核', '/platform/jf/activity_bx/cashier', 'sys.jf.activity_bx.cashier', 'ti-credit-card'),
  ('m10', '报销一览', '/platform/jf/activity_bx/reimbursementview', 'sys.jf.activity_bx.reimbursementview', 'ti-eye'),
  ('m11', '协会经费分配', '/platform/jf/st/fp', 'sys.jf.st.fp', 'ti-pie-chart'),
  ('m12', '协会经费台账', '/platform/jf/club/tz', 'sys.jf.st.tz', 'ti-book'),
  ('m13', '预约报销', '/platform/jf/jfbx/bxyy', 'sys.jf.bx.yy', 'ti-calendar'),
  ('m14', '报销审核', '/platform/jf/jfbx/bxsh', 'sys.jf.bx.sh', 'ti-stamp'),
  ('m15', '报销一览', '/platform/jf/jfbx/bxyl', 'sys.jf.bx.ck', 'ti-view-list');
INSERT INTO sys_role_menu SELECT 'r_sysadmin', id FROM sys_menu;
INSERT INTO sys_role_menu VALUES ('c17d7a777dd24d36b4b268037b959faf', 'm2'), ('c17d7a777dd24d36b4b268037b959faf', 'm3'), ('c17d7a777dd24d36b4b268037b959faf', 'm4'),
  ('c17d7a777dd24d36b4b268037b959faf', 'm12'), ('5d342e614e9a48288d50154bcdcc75d3', 'm5'), ('5d342e614e9a48288d50154bcdcc75d3', 'm10'),
  ('4f72d9259837486a8092c19897fa9dd6', 'm6'), ('3a87d9e925174f59bbbe86fcf2be3a91', 'm7'), ('3dad064faf134a6fb6ec3437ff2e09e2', 'm8'),
  ('3dad064faf134a6fb6ec3437ff2e09e2', 'm10'), ('20270bcf02fd4acfbfa3ab06217e8301', 'm9'), ('r_a06', 'm1'), ('r_a06', 'm2'), ('r_a06', 'm3'),
  ('r_a06', 'm11'), ('r_a06', 'm12'), ('r_gh01', 'm14'), ('r_gh01', 'm15'), ('r_gh12', 'm14'), ('r_gh12', 'm15'),
  ('r_member', 'm2'), ('r_member', 'm3'), ('r_member', 'm13');
