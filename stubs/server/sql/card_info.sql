-- Sample card database of the server stand-in (stubs/server/java/stubserver/UtoolServerStandIn.java).
-- regulation codes: S = スタンダード, N = ネオスタンダード, K = けものフレンズ.
PRAGMA user_version = 56;

CREATE TABLE card_list (
  _id INTEGER PRIMARY KEY, card_no TEXT NOT NULL UNIQUE, url_name TEXT NOT NULL DEFAULT '',
  regulation TEXT NOT NULL DEFAULT '', expantion TEXT, sakuhin TEXT NOT NULL, illustrator TEXT,
  card_name TEXT NOT NULL, card_name_kana TEXT, rarety TEXT, sex TEXT,
  type TEXT NOT NULL, zokusei TEXT,
  attack INTEGER, attack_hosei TEXT, defence INTEGER, defence_hosei TEXT,
  skill_text TEXT NOT NULL DEFAULT '', text TEXT NOT NULL DEFAULT '',
  have_name TEXT NOT NULL DEFAULT '', have_tokutyo TEXT NOT NULL DEFAULT '', have_unit TEXT DEFAULT '',
  max_count INTEGER NOT NULL DEFAULT 4, flag INTEGER NOT NULL DEFAULT 0,
  sort_id INTEGER NOT NULL DEFAULT 0, type_id INTEGER NOT NULL DEFAULT 0,
  picture_id INTEGER NOT NULL DEFAULT 1);
CREATE TABLE regulation_list (
  _id INTEGER PRIMARY KEY, regulation_type INTEGER NOT NULL, regulation_name TEXT NOT NULL UNIQUE,
  regulation_query TEXT NOT NULL, sort_id INTEGER NOT NULL);
CREATE TABLE easy_search_index (
  _id INTEGER PRIMARY KEY, regulation TEXT, name TEXT NOT NULL, name_kana TEXT,
  card_no TEXT NOT NULL, priority INTEGER DEFAULT 0, view_flag INTEGER NOT NULL DEFAULT 0,
  detail TEXT, back_color INTEGER NOT NULL, font_color INTEGER NOT NULL);
CREATE TABLE card_link (
  _id INTEGER PRIMARY KEY, card_no TEXT NOT NULL, regulation TEXT, type INTEGER NOT NULL,
  link_no TEXT NOT NULL);

INSERT INTO regulation_list VALUES
  (1, 3, 'スタンダード', '(regulation LIKE ''%:S:%'')', 30),
  (2, 2, 'ネオスタンダード', '(regulation LIKE ''%:N:%'')', 20),
  (3, 1, 'けものフレンズ', '(regulation LIKE ''%:K:%'')', 10);

-- url_name, illustrator, skill_text and text are filled in by the UPDATE at the end.
INSERT INTO card_list (card_no, regulation, expantion, sakuhin, card_name, card_name_kana, rarety, sex, type, zokusei,
    attack, attack_hosei, defence, defence_hosei, have_name, have_tokutyo, max_count, flag, sort_id, type_id) VALUES
  ('AB-001', ':S:N:', 'ブースターA', '作品A', 'アリス', 'アリス', 'SR', '女', 'Chara', '火', 3, '+1', 2, '0', ':アリス:', ':魔法使い:学生:', 4, 1, 1, 1),
  ('AB-002', ':S:N:', 'ブースターA', '作品A', 'ボブ', 'ボブ', 'R', '男', 'Chara', '水', 2, '0', 3, '+1', ':ボブ:', ':学生:', 4, 2, 2, 1),
  ('AB-003', ':S:N:', 'ブースターA', '作品A', 'キャロル', 'キャロル', 'R', '女', 'Chara', '風', 4, '0', 1, '0', ':キャロル:', ':魔法使い:', 4, 1, 3, 1),
  ('AB-004', ':S:N:', 'ブースターA', '作品A', 'デイブ', 'デイブ', 'U', '男', 'Chara', '土', 1, '0', 4, '+2', ':デイブ:', ':騎士:', 4, 2, 4, 1),
  ('AB-005', ':S:N:', 'ブースターA', '作品A', 'エレン', 'エレン', 'C', '女', 'Chara', '水', 2, '0', 2, '0', ':エレン:', ':学生:', 4, 0, 5, 1),
  ('AB-006', ':S:N:', 'ブースターA', '作品A', 'アリス', 'アリス', 'PR', '女', 'Chara', '火', 3, '+2', 2, '0', ':アリス:', ':魔法使い:学生:', 4, 1, 6, 1),
  ('AB-101', ':S:N:', 'ブースターA', '作品A', 'アリスの杖', 'アリスノツエ', 'U', '', 'Extra', '', 0, '0', 0, '0', ':アリス:', '', 4, 0, 7, 2),
  ('AB-102', ':S:N:', 'ブースターA', '作品A', 'ボブの盾', 'ボブノタテ', 'C', '', 'Extra', '', 0, '0', 0, '0', ':ボブ:', '', 4, 0, 8, 2),
  ('AB-201', ':S:N:', 'ブースターA', '作品A', '放課後', 'ホウカゴ', 'C', '', 'Event', '', 0, '0', 0, '0', '', '', 4, 0, 9, 3),
  ('AB-202', ':S:N:', 'ブースターA', '作品A', '試験', 'シケン', 'U', '', 'Event', '', 0, '0', 0, '0', '', '', 4, 0, 10, 3),
  ('AB-301', ':S:N:', 'ブースターA', '作品A', '教室', 'キョウシツ', 'C', '', 'Set', '', 0, '0', 0, '0', '', '', 1, 0, 11, 4),
  ('AB-302', ':S:N:', 'ブースターA', '作品A', '図書室', 'トショシツ', 'C', '', 'Set', '', 0, '0', 0, '0', '', '', 4, 0, 12, 4),
  ('CD-001', ':S:', 'ブースターB', '作品B', 'ミナト', 'ミナト', 'RR', '女', 'Chara', '風', 5, '0', 1, '0', ':ミナト:', ':剣士:', 4, 3, 21, 1),
  ('CD-002', ':S:', 'ブースターB', '作品B', 'カイ', 'カイ', 'R', '男', 'Chara', '火', 3, '0', 3, '0', ':カイ:', ':剣士:', 4, 1, 22, 1),
  ('CD-003', ':S:', 'ブースターB', '作品B', 'ソラ', 'ソラ', 'R', '女', 'Chara', '水', 2, '0', 4, '0', ':ソラ:', ':巫女:', 4, 2, 23, 1),
  ('CD-004', ':S:', 'ブースターB', '作品B', 'リク', 'リク', 'U', '男', 'Chara', '土', 4, '0', 2, '0', ':リク:', ':剣士:', 4, 0, 24, 1),
  ('CD-005', ':S:', 'ブースターB', '作品B', 'ユイ', 'ユイ', 'C', '女', 'Chara', '風', 1, '0', 3, '0', ':ユイ:ソラ:', ':巫女:', 4, 2, 25, 1),
  ('CD-006', ':S:', 'ブースターB', '作品B', 'ハル', 'ハル', 'C', '男', 'Chara', '火', 2, '0', 2, '0', ':ハル:', ':剣士:', 4, 0, 26, 1),
  ('CD-101', ':S:', 'ブースターB', '作品B', 'ミナトの剣', 'ミナトノツルギ', 'U', '', 'Extra', '', 0, '0', 0, '0', ':ミナト:', '', 4, 0, 27, 2),
  ('CD-201', ':S:', 'ブースターB', '作品B', '決戦', 'ケッセン', 'C', '', 'Event', '', 0, '0', 0, '0', '', '', 4, 0, 28, 3),
  ('CD-301', ':S:', 'ブースターB', '作品B', '神社', 'ジンジャ', 'C', '', 'Set', '', 0, '0', 0, '0', '', '', 4, 0, 29, 4),
  ('KF-001', ':K:', 'ブースターK', 'けものフレンズ', 'サーバル', 'サーバル', 'SR', '女', 'Chara', '土', 3, '0', 2, '0', ':サーバル:', ':フレンズ:', 4, 4, 41, 1),
  ('KF-002', ':K:', 'ブースターK', 'けものフレンズ', 'かばん', 'カバン', 'SR', '女', 'Chara', '水', 1, '0', 3, '0', ':かばん:', ':ヒト:', 4, 0, 42, 1),
  ('KF-003', ':K:', 'ブースターK', 'けものフレンズ', 'アライさん', 'アライサン', 'R', '女', 'Chara', '水', 2, '0', 2, '0', ':アライさん:', ':フレンズ:', 4, 4, 43, 1),
  ('KF-004', ':K:', 'ブースターK', 'けものフレンズ', 'フェネック', 'フェネック', 'R', '女', 'Chara', '土', 2, '0', 3, '0', ':フェネック:', ':フレンズ:', 4, 4, 44, 1),
  ('KF-005', ':K:', 'ブースターK', 'けものフレンズ', 'アライさん', 'アライサン', 'PR', '女', 'Chara', '水', 2, '+1', 2, '0', ':アライさん:', ':フレンズ:', 2, 0, 48, 1),
  ('KF-101', ':K:', 'ブースターK', 'けものフレンズ', 'ジャパリまん', 'ジャパリマン', 'C', '', 'Extra', '', 0, '0', 0, '0', '', '', 4, 0, 45, 2),
  ('KF-201', ':K:', 'ブースターK', 'けものフレンズ', 'ジャパリパーク', 'ジャパリパーク', 'C', '', 'Event', '', 0, '0', 0, '0', '', '', 4, 0, 46, 3),
  ('KF-301', ':K:', 'ブースターK', 'けものフレンズ', 'さばんなちほー', 'サバンナチホー', 'C', '', 'Set', '', 0, '0', 0, '0', '', '', 4, 0, 47, 4);

UPDATE card_list SET
  url_name = 'http://utool.example/images/' || substr(card_no, 1, instr(card_no, '-') - 1) || '/' || card_no || '.jpg',
  illustrator = '見本絵師',
  skill_text = CASE type WHEN 'Chara' THEN '【登場時】カードを1枚引く。' ELSE '' END,
  text = card_name || 'の見本テキスト。<br />' || CASE type WHEN 'Chara' THEN '【登場時】カードを1枚引く。' ELSE '使用したら控え室に置く。' END;

INSERT INTO easy_search_index VALUES
  (1, ':S:N:K:', 'アタッカー', 'アタッカー', '(flag & 1)', 0, 1, '', -3407872, -1),
  (2, ':S:N:K:', '防御', 'ボウギョ', '(flag & 2)', 0, 2, '', -16776961, -1),
  (3, ':K:', 'フレンズ', 'フレンズ', '(flag & 4)', 0, 4, '', -16738048, -1),
  (4, ':S:', '剣士', 'ケンシ', '(have_tokutyo LIKE ''%:剣士:%'')', 0, 0, '', -8355712, -1);

INSERT INTO card_link (card_no, regulation, type, link_no) VALUES
  ('AB-001', ':S:N:', 1, 'AB-101'),
  ('AB-101', ':S:N:', 1, 'AB-001'),
  ('AB-002', ':S:N:', 1, 'AB-102'),
  ('AB-001', ':S:N:', 2, 'AB-006'),
  ('AB-006', ':S:N:', 2, 'AB-001'),
  ('CD-001', ':S:', 1, 'CD-101'),
  ('CD-001', ':S:', 2, 'CD-201'),
  ('KF-001', ':K:', 2, 'KF-002');
