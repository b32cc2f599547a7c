-- data.db of a site's offline package (read by the app through New_DataBaseOperate; every value read as text)
CREATE TABLE viewpoints (id TEXT PRIMARY KEY, name TEXT, coordinates TEXT, introduction TEXT, mapCoordinate TEXT, type TEXT);
CREATE TABLE image (view_point_id TEXT, file_name TEXT);
CREATE TABLE map (x TEXT, y TEXT, latitude TEXT, longitude TEXT);
CREATE TABLE route (id TEXT PRIMARY KEY, route_name TEXT, travel_time TEXT, route_data TEXT);
CREATE TABLE audio (view_point_id TEXT, file_name TEXT, length TEXT, delay_time TEXT);
CREATE TABLE cross_audio (route_id TEXT, oviewpoint_id TEXT, dviewpoint_id TEXT, file_name TEXT, sequence INTEGER, delay_time TEXT);
