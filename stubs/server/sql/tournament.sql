-- Sample tournament database of the server stand-in (stubs/server/java/stubserver/UtoolServerStandIn.java).
-- The stand-in first makes TEMP TABLE run_day (d TEXT) holding the JVM's local date (yyyy-MM-dd);
-- each row is dated by an SQLite date modifier applied to that day.
PRAGMA user_version = 1;

CREATE TABLE tournament_table (
  _id INTEGER PRIMARY KEY, type INTEGER NOT NULL, tournament_name TEXT NOT NULL,
  year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, week TEXT NOT NULL,
  time TEXT DEFAULT '', shop_name TEXT DEFAULT '', todohuken TEXT DEFAULT '',
  region_flag INTEGER NOT NULL DEFAULT 1, favorite_flag INTEGER NOT NULL DEFAULT 0,
  tournament_flag INTEGER NOT NULL DEFAULT 0, goto_flag INTEGER NOT NULL DEFAULT 0,
  hp_url TEXT DEFAULT '', capacity TEXT DEFAULT '', tel TEXT DEFAULT '', address TEXT DEFAULT '',
  address_url TEXT DEFAULT '', regulation TEXT DEFAULT '', bikou TEXT DEFAULT '');

CREATE TEMP TABLE plan (type, tournament_name, modifier, time, shop_name, todohuken, hp_url,
  capacity, tel, address, regulation, bikou);
INSERT INTO plan VALUES
  (0, 'ブースターK 発売日', '+3 day', '', '', '', 'http://utool.example/news/release', '', '', '', '', ''),
  (1, '全国大会', '+12 day', '', '', '', 'http://utool.example/news/national', '', '', '', '', ''),
  (2, '土曜ショップ大会', 'weekday 6', '13:00～', 'カードショップ東京', '東京都', 'http://utool.example/shop/tokyo',
     '16人', '03-0000-0001', '東京都千代田区見本町1-1', 'スタンダード', '参加賞あり'),
  (2, '日曜ショップ大会', 'weekday 0', '11:00～', 'カードショップ東京', '東京都', 'http://utool.example/shop/tokyo',
     '32人', '03-0000-0001', '東京都千代田区見本町1-1', 'ネオスタンダード', ''),
  (2, '平日大会', '+1 day', '18:30～', 'ホビー大阪', '大阪府', 'http://utool.example/shop/osaka',
     '8人', '06-0000-0002', '大阪府大阪市北区見本町2-2', 'スタンダード', '当日受付'),
  (2, 'けものフレンズ交流会', 'weekday 0', '14:00～', 'ホビー大阪', '大阪府', 'http://utool.example/shop/osaka',
     '12人', '06-0000-0002', '大阪府大阪市北区見本町2-2', 'けものフレンズ', ''),
  (2, '札幌ショップ大会', '+5 day', '12:00～', 'トレカ札幌', '北海道', 'http://utool.example/shop/sapporo',
     '16人', '011-000-0003', '北海道札幌市中央区見本町3-3', 'スタンダード', '');

INSERT INTO tournament_table (type, tournament_name, year, month, day, week, time, shop_name, todohuken,
    hp_url, capacity, tel, address, regulation, bikou)
  SELECT type, tournament_name, CAST(strftime('%Y', d) AS INTEGER), CAST(strftime('%m', d) AS INTEGER),
    CAST(strftime('%d', d) AS INTEGER), substr('日月火水木金土', strftime('%w', d) + 1, 1), time, shop_name, todohuken,
    hp_url, capacity, tel, address, regulation, bikou
  FROM (SELECT plan.*, date(run_day.d, plan.modifier) AS d FROM plan, run_day);
