-- log.db3: 日志；Time 由缺省值填写，格式 yyyyMMddHHmmss（同 MyDateTime.getNowShort(true)）
CREATE TABLE Log (LogId INTEGER PRIMARY KEY AUTOINCREMENT, Level TEXT, Content TEXT,
  UserId TEXT, UserName TEXT, Time TEXT DEFAULT (strftime('%Y%m%d%H%M%S','now','localtime')));
