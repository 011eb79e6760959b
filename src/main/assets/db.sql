-- The bundled catalogue database (assets/db.sqlite). Rebuild from the project root with:
--   rm -f src/main/assets/db.sqlite && sqlite3 src/main/assets/db.sqlite < src/main/assets/db.sql
-- The DAOs read several tables with SELECT * by position: keep the column order.
-- Colours are 0xRRGGBB; body_part_colors.ini_color is 0x01000000 plus the SVG colour it replaces.
-- Each part's raw SVG (res/raw/<part_name>.svg) is filled with its set's default colour; every
-- colour of the set swaps that fill to the colour itself.

CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT,
  gender TEXT, contact_id INTEGER, speed_icon INTEGER, active INTEGER, phone_lookup_key TEXT,
  hero_id INTEGER, hero_name TEXT, superpower TEXT, fights_for TEXT);
CREATE TABLE heroes (_id INTEGER PRIMARY KEY, hero_name TEXT, active INTEGER);
CREATE TABLE contact_sets (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, set_id INTEGER,
  active INTEGER, set_type_id INTEGER, selected_color INTEGER);
CREATE TABLE body_set_types (_id INTEGER PRIMARY KEY, type_name TEXT, ordering INTEGER);
CREATE TABLE body_sets (_id INTEGER PRIMARY KEY, set_name TEXT, type_id INTEGER, set_gender TEXT,
  flippable INTEGER, selectable INTEGER, default_color INTEGER, ordering INTEGER, priority INTEGER);
CREATE TABLE body_set_colors (_id INTEGER PRIMARY KEY, set_id INTEGER, icon_color INTEGER,
  selectable INTEGER, ordering INTEGER);
CREATE TABLE body_parts (_id INTEGER PRIMARY KEY, part_name TEXT, layer INTEGER);
CREATE TABLE body_part_sets (part_id INTEGER, set_id INTEGER);
CREATE TABLE body_part_colors (part_id INTEGER, set_id INTEGER, set_color_id INTEGER,
  ini_color INTEGER, end_color INTEGER);

-- (_id, type_name, ordering): ordering is the position CreateActivity3 reads (0-7, 11, 12 face
-- zoom; 19 background; the rest body zoom).
INSERT INTO body_set_types VALUES
(1,'hair_front',0),(2,'face',1),(3,'eyebrows',2),(4,'eyes',3),
(5,'nose',4),(6,'mouth',5),(7,'features',6),(13,'hair_back',7),
(10,'clothing_top',8),(11,'clothing_bottom',9),(12,'bodysuit',10),(8,'hat',11),
(9,'accessories',12),(21,'bodysuit_details',13),(17,'jacket',14),(14,'belt',15),
(16,'gloves',16),(15,'shoes',17),(18,'logo',18),(20,'background',19),
(19,'cape',20);

-- (_id, set_name, type_id, set_gender, flippable, selectable, default_color, ordering, priority)
INSERT INTO body_sets VALUES
(1,'hair_spiky',1,'m',1,1,0x222222,0,0),(2,'hair_buzz',1,'m',1,1,0x663300,1,0),(3,'hair_quiff',1,'m',1,1,0xFFCC33,2,0),
(4,'hair_mohawk',1,'m',1,1,0xCC3300,3,0),(5,'hair_slick',1,'m',1,1,0x999999,4,0),(6,'hair_bob',1,'f',1,1,0x3366CC,5,2),
(7,'hair_ponytail',1,'f',1,1,0x222222,6,2),(8,'hair_curls',1,'f',1,1,0x663300,7,2),(9,'hair_bun',1,'f',1,1,0xFFCC33,8,2),
(10,'hair_long',1,'f',1,1,0xCC3300,9,2),(20,'hair_wild',1,'x',1,1,0x999999,10,1),(21,'hair_flat',1,'x',1,1,0x3366CC,11,1),
(22,'hair_crest',1,'x',1,1,0x222222,12,1),(23,'hair_wave',1,'x',1,1,0x663300,13,1),(24,'hair_fringe',1,'x',1,1,0xFFCC33,14,1),
(25,'hair_shag',1,'x',1,1,0xCC3300,15,1),(11,'face_square',2,'m',0,1,0xFFCC99,0,0),(13,'face_jaw',2,'m',0,1,0xFFDDBB,1,0),
(30,'face_oval',2,'f',0,1,0xCC9966,2,2),(31,'face_heart',2,'f',0,1,0xFFCC99,3,2),(33,'face_round',2,'f',0,1,0xFFDDBB,4,2),
(70,'brows_thick',3,'m',0,1,0x222222,0,0),(71,'brows_arch',3,'x',0,1,0x663300,1,1),(72,'brows_thin',3,'f',0,1,0x222222,2,2),
(73,'brows_curve',3,'f',0,1,0xFFCC33,3,2),(89,'eyes_round',4,'x',0,1,0x336699,0,1),(91,'eyes_narrow',4,'x',0,1,0x339933,1,1),
(92,'eyes_glow',4,'x',0,1,0x666666,2,1),(120,'nose_small',5,'x',0,1,0xCC9966,0,1),(121,'nose_button',5,'x',0,1,0xCC9966,1,1),
(123,'nose_hook',5,'x',0,1,0x996633,2,1),(140,'mouth_smile',6,'x',0,1,0xCC3333,0,1),(141,'mouth_grin',6,'x',0,1,0xFFFFFF,1,1),
(142,'mouth_flat',6,'x',0,1,0x993333,2,1),(149,'marks_scar',7,'x',1,1,0x993333,0,1),(150,'marks_freckles',7,'x',1,1,0xCC6633,1,1),
(151,'marks_beard',7,'m',0,1,0x663300,2,0),(160,'hairback_long',13,'x',0,1,0x663300,0,1),(161,'hairback_braid',13,'f',0,1,0xCC3300,1,2),
(344,'top_tee',10,'m',0,1,0xCC0000,0,0),(345,'top_vneck',10,'m',0,1,0x0033CC,1,0),(347,'top_armor',10,'m',0,1,0x009933,2,0),
(364,'top_tank',10,'f',0,1,0xFFCC00,3,2),(365,'top_crop',10,'f',0,1,0x111111,4,2),(368,'top_corset',10,'f',0,1,0xFFFFFF,5,2),
(379,'top_plain_f',10,'f',0,1,0xCC0000,6,2),(689,'top_plain_m',10,'m',0,1,0x0033CC,7,0),(690,'top_reset_m',10,'m',0,1,0x009933,8,0),
(691,'top_reset_f',10,'f',0,1,0xFFCC00,9,2),(384,'skirt_short',11,'f',0,1,0x0033CC,0,2),(385,'skirt_long',11,'f',0,1,0x111111,1,2),
(386,'shorts',11,'f',0,1,0x666666,2,2),(387,'pants_plain_f',11,'f',0,1,0x0033CC,3,2),(404,'pants_cargo',11,'m',0,1,0x111111,4,0),
(407,'pants_plain_m',11,'m',0,1,0x666666,5,0),(420,'suit_classic',12,'x',0,1,0x0033CC,0,1),(421,'suit_stripe',12,'x',0,1,0xCC0000,1,1),
(700,'hat_band',8,'x',0,1,0xCC0000,0,1),(701,'hat_helmet',8,'x',0,1,0x999999,1,1),(210,'acc_earpiece',9,'x',0,1,0x111111,0,1),
(211,'acc_visor',9,'x',0,1,0x3366CC,1,1),(698,'detail_stripe',21,'x',0,1,0xFFCC00,0,1),(699,'detail_bolt',21,'x',0,1,0xFFCC00,1,1),
(695,'jacket_open',17,'x',0,1,0x111111,0,1),(710,'jacket_vest',17,'x',0,1,0x663300,1,1),(692,'belt_utility',14,'m',0,1,0x663300,0,0),
(251,'belt_sash',14,'f',0,1,0xFFCC00,1,2),(252,'belt_plain',14,'x',0,1,0x111111,2,1),(694,'gloves_short',16,'x',0,1,0x111111,0,1),
(711,'gloves_long',16,'x',0,1,0xCC0000,1,1),(271,'boots_combat',15,'m',0,1,0x111111,0,0),(273,'boots_high',15,'m',0,1,0x663300,1,0),
(291,'boots_heel',15,'f',0,1,0x111111,2,2),(292,'boots_knee',15,'f',0,1,0x663300,3,2),(293,'boots_flat',15,'f',0,1,0x111111,4,2),
(696,'logo_star',18,'x',1,1,0xFFCC00,0,1),(712,'logo_ring',18,'x',0,1,0xFFFFFF,1,1),(581,'bg_sky',20,'x',0,1,0x66CCFF,0,1),
(582,'bg_city',20,'x',0,1,0x666699,1,1),(583,'bg_space',20,'x',0,1,0x000033,2,1),(584,'bg_sunset',20,'x',0,1,0xFF6633,3,1),
(697,'cape_short',19,'x',0,1,0xCC0000,0,1),(713,'cape_collar',19,'x',0,1,0x0033CC,1,1);

-- (_id, set_id, icon_color, selectable, ordering)
INSERT INTO body_set_colors VALUES
(1,1,0x222222,1,0),(2,1,0x663300,1,1),(3,1,0xFFCC33,1,2),(4,1,0xCC3300,1,3),(5,1,0x999999,1,4),
(6,1,0x3366CC,1,5),(7,2,0x222222,1,0),(8,2,0x663300,1,1),(9,2,0xFFCC33,1,2),(10,2,0xCC3300,1,3),
(11,2,0x999999,1,4),(12,2,0x3366CC,1,5),(13,3,0x222222,1,0),(14,3,0x663300,1,1),(15,3,0xFFCC33,1,2),
(16,3,0xCC3300,1,3),(17,3,0x999999,1,4),(18,3,0x3366CC,1,5),(19,4,0x222222,1,0),(20,4,0x663300,1,1),
(21,4,0xFFCC33,1,2),(22,4,0xCC3300,1,3),(23,4,0x999999,1,4),(24,4,0x3366CC,1,5),(25,5,0x222222,1,0),
(26,5,0x663300,1,1),(27,5,0xFFCC33,1,2),(28,5,0xCC3300,1,3),(29,5,0x999999,1,4),(30,5,0x3366CC,1,5),
(31,6,0x222222,1,0),(32,6,0x663300,1,1),(33,6,0xFFCC33,1,2),(34,6,0xCC3300,1,3),(35,6,0x999999,1,4),
(36,6,0x3366CC,1,5),(37,7,0x222222,1,0),(38,7,0x663300,1,1),(39,7,0xFFCC33,1,2),(40,7,0xCC3300,1,3),
(41,7,0x999999,1,4),(42,7,0x3366CC,1,5),(43,8,0x222222,1,0),(44,8,0x663300,1,1),(45,8,0xFFCC33,1,2),
(46,8,0xCC3300,1,3),(47,8,0x999999,1,4),(48,8,0x3366CC,1,5),(49,9,0x222222,1,0),(50,9,0x663300,1,1),
(51,9,0xFFCC33,1,2),(52,9,0xCC3300,1,3),(53,9,0x999999,1,4),(54,9,0x3366CC,1,5),(55,10,0x222222,1,0),
(56,10,0x663300,1,1),(57,10,0xFFCC33,1,2),(58,10,0xCC3300,1,3),(59,10,0x999999,1,4),(60,10,0x3366CC,1,5),
(61,20,0x222222,1,0),(62,20,0x663300,1,1),(63,20,0xFFCC33,1,2),(64,20,0xCC3300,1,3),(65,20,0x999999,1,4),
(66,20,0x3366CC,1,5),(67,21,0x222222,1,0),(68,21,0x663300,1,1),(69,21,0xFFCC33,1,2),(70,21,0xCC3300,1,3),
(71,21,0x999999,1,4),(72,21,0x3366CC,1,5),(73,22,0x222222,1,0),(74,22,0x663300,1,1),(75,22,0xFFCC33,1,2),
(76,22,0xCC3300,1,3),(77,22,0x999999,1,4),(78,22,0x3366CC,1,5),(79,23,0x222222,1,0),(80,23,0x663300,1,1),
(81,23,0xFFCC33,1,2),(82,23,0xCC3300,1,3),(83,23,0x999999,1,4),(84,23,0x3366CC,1,5),(85,24,0x222222,1,0),
(86,24,0x663300,1,1),(87,24,0xFFCC33,1,2),(88,24,0xCC3300,1,3),(89,24,0x999999,1,4),(90,24,0x3366CC,1,5),
(91,25,0x222222,1,0),(92,25,0x663300,1,1),(93,25,0xFFCC33,1,2),(94,25,0xCC3300,1,3),(95,25,0x999999,1,4),
(96,25,0x3366CC,1,5),(97,11,0xFFCC99,1,0),(98,11,0xFFDDBB,1,1),(99,11,0xCC9966,1,2),(100,11,0x996633,1,3),
(101,11,0x66CC66,1,4),(102,13,0xFFCC99,1,0),(103,13,0xFFDDBB,1,1),(104,13,0xCC9966,1,2),(105,13,0x996633,1,3),
(106,13,0x66CC66,1,4),(107,30,0xFFCC99,1,0),(108,30,0xFFDDBB,1,1),(109,30,0xCC9966,1,2),(110,30,0x996633,1,3),
(111,30,0x66CC66,1,4),(112,31,0xFFCC99,1,0),(113,31,0xFFDDBB,1,1),(114,31,0xCC9966,1,2),(115,31,0x996633,1,3),
(116,31,0x66CC66,1,4),(117,33,0xFFCC99,1,0),(118,33,0xFFDDBB,1,1),(119,33,0xCC9966,1,2),(120,33,0x996633,1,3),
(121,33,0x66CC66,1,4),(122,70,0x222222,1,0),(123,70,0x663300,1,1),(124,70,0xFFCC33,1,2),(125,71,0x222222,1,0),
(126,71,0x663300,1,1),(127,71,0xFFCC33,1,2),(128,72,0x222222,1,0),(129,72,0x663300,1,1),(130,72,0xFFCC33,1,2),
(131,73,0x222222,1,0),(132,73,0x663300,1,1),(133,73,0xFFCC33,1,2),(134,89,0x336699,1,0),(135,89,0x339933,1,1),
(136,89,0x663300,1,2),(137,89,0x666666,1,3),(138,91,0x336699,1,0),(139,91,0x339933,1,1),(140,91,0x663300,1,2),
(141,91,0x666666,1,3),(142,92,0x336699,1,0),(143,92,0x339933,1,1),(144,92,0x663300,1,2),(145,92,0x666666,1,3),
(146,120,0xCC9966,1,0),(147,120,0x996633,1,1),(148,121,0xCC9966,1,0),(149,121,0x996633,1,1),(150,123,0xCC9966,1,0),
(151,123,0x996633,1,1),(152,140,0xCC3333,1,0),(153,140,0x993333,1,1),(154,141,0xFFFFFF,1,0),(155,142,0xCC3333,1,0),
(156,142,0x993333,1,1),(157,149,0x993333,1,0),(158,149,0x666666,1,1),(159,150,0xCC6633,1,0),(160,151,0x222222,1,0),
(161,151,0x663300,1,1),(162,151,0xFFCC33,1,2),(163,151,0xCC3300,1,3),(164,151,0x999999,1,4),(165,151,0x3366CC,1,5),
(166,160,0x222222,1,0),(167,160,0x663300,1,1),(168,160,0xFFCC33,1,2),(169,160,0xCC3300,1,3),(170,160,0x999999,1,4),
(171,160,0x3366CC,1,5),(172,161,0x222222,1,0),(173,161,0x663300,1,1),(174,161,0xFFCC33,1,2),(175,161,0xCC3300,1,3),
(176,161,0x999999,1,4),(177,161,0x3366CC,1,5),(178,344,0xCC0000,1,0),(179,344,0x0033CC,1,1),(180,344,0x009933,1,2),
(181,344,0xFFCC00,1,3),(182,344,0x111111,1,4),(183,344,0xFFFFFF,1,5),(184,345,0xCC0000,1,0),(185,345,0x0033CC,1,1),
(186,345,0x009933,1,2),(187,345,0xFFCC00,1,3),(188,345,0x111111,1,4),(189,345,0xFFFFFF,1,5),(190,347,0xCC0000,1,0),
(191,347,0x0033CC,1,1),(192,347,0x009933,1,2),(193,347,0xFFCC00,1,3),(194,347,0x111111,1,4),(195,347,0xFFFFFF,1,5),
(196,364,0xCC0000,1,0),(197,364,0x0033CC,1,1),(198,364,0x009933,1,2),(199,364,0xFFCC00,1,3),(200,364,0x111111,1,4),
(201,364,0xFFFFFF,1,5),(202,365,0xCC0000,1,0),(203,365,0x0033CC,1,1),(204,365,0x009933,1,2),(205,365,0xFFCC00,1,3),
(206,365,0x111111,1,4),(207,365,0xFFFFFF,1,5),(208,368,0xCC0000,1,0),(209,368,0x0033CC,1,1),(210,368,0x009933,1,2),
(211,368,0xFFCC00,1,3),(212,368,0x111111,1,4),(213,368,0xFFFFFF,1,5),(214,379,0xCC0000,1,0),(215,379,0x0033CC,1,1),
(216,379,0x009933,1,2),(217,379,0xFFCC00,1,3),(218,379,0x111111,1,4),(219,379,0xFFFFFF,1,5),(220,689,0xCC0000,1,0),
(221,689,0x0033CC,1,1),(222,689,0x009933,1,2),(223,689,0xFFCC00,1,3),(224,689,0x111111,1,4),(225,689,0xFFFFFF,1,5),
(226,690,0xCC0000,1,0),(227,690,0x0033CC,1,1),(228,690,0x009933,1,2),(229,690,0xFFCC00,1,3),(230,690,0x111111,1,4),
(231,690,0xFFFFFF,1,5),(232,691,0xCC0000,1,0),(233,691,0x0033CC,1,1),(234,691,0x009933,1,2),(235,691,0xFFCC00,1,3),
(236,691,0x111111,1,4),(237,691,0xFFFFFF,1,5),(238,384,0x0033CC,1,0),(239,384,0x111111,1,1),(240,384,0x666666,1,2),
(241,385,0x0033CC,1,0),(242,385,0x111111,1,1),(243,385,0x666666,1,2),(244,386,0x0033CC,1,0),(245,386,0x111111,1,1),
(246,386,0x666666,1,2),(247,387,0x0033CC,1,0),(248,387,0x111111,1,1),(249,387,0x666666,1,2),(250,404,0x0033CC,1,0),
(251,404,0x111111,1,1),(252,404,0x666666,1,2),(253,407,0x0033CC,1,0),(254,407,0x111111,1,1),(255,407,0x666666,1,2),
(256,420,0xCC0000,1,0),(257,420,0x0033CC,1,1),(258,420,0x009933,1,2),(259,420,0xFFCC00,1,3),(260,421,0xCC0000,1,0),
(261,421,0x0033CC,1,1),(262,421,0x009933,1,2),(263,421,0xFFCC00,1,3),(264,700,0xCC0000,1,0),(265,700,0x111111,1,1),
(266,701,0x999999,1,0),(267,701,0xFFCC00,1,1),(268,210,0x111111,1,0),(269,211,0x3366CC,1,0),(270,211,0xCC0000,1,1),
(271,698,0xFFCC00,1,0),(272,698,0xFFFFFF,1,1),(273,699,0xFFCC00,1,0),(274,695,0x111111,1,0),(275,695,0x663300,1,1),
(276,710,0x663300,1,0),(277,692,0x663300,1,0),(278,692,0x111111,1,1),(279,251,0xFFCC00,1,0),(280,251,0xCC0000,1,1),
(281,252,0x111111,1,0),(282,694,0x111111,1,0),(283,694,0xCC0000,1,1),(284,711,0xCC0000,1,0),(285,271,0x111111,1,0),
(286,271,0x663300,1,1),(287,271,0xCC0000,1,2),(288,273,0x111111,1,0),(289,273,0x663300,1,1),(290,273,0xCC0000,1,2),
(291,291,0x111111,1,0),(292,291,0x663300,1,1),(293,291,0xCC0000,1,2),(294,292,0x111111,1,0),(295,292,0x663300,1,1),
(296,292,0xCC0000,1,2),(297,293,0x111111,1,0),(298,293,0x663300,1,1),(299,293,0xCC0000,1,2),(300,696,0xFFCC00,1,0),
(301,696,0xFFFFFF,1,1),(302,712,0xFFFFFF,1,0),(303,581,0x66CCFF,1,0),(304,581,0x3366CC,1,1),(305,581,0xFF9966,1,2),
(306,582,0x666699,1,0),(307,582,0x333333,1,1),(308,583,0x000033,1,0),(309,584,0xFF6633,1,0),(310,697,0xCC0000,1,0),
(311,697,0x0033CC,1,1),(312,697,0x111111,1,2),(313,713,0x0033CC,1,0),(314,713,0xCC0000,1,1);

-- (_id, part_name, layer); layers are BodyPart.LAYER_*. Background parts other than 621/622 are
-- drawables named after the part.
INSERT INTO body_parts VALUES
(1,'hair_spiky_front',3),(2,'hair_spiky_back',22),(3,'hair_buzz_front',3),(4,'hair_buzz_back',22),
(5,'hair_quiff_front',3),(6,'hair_quiff_back',22),(7,'hair_mohawk_front',3),(8,'hair_mohawk_back',22),
(9,'hair_slick_front',3),(10,'hair_slick_back',22),(11,'hair_bob_front',3),(12,'hair_bob_back',22),
(13,'hair_ponytail_front',3),(14,'hair_ponytail_back',22),(15,'hair_curls_front',3),(16,'hair_curls_back',22),
(17,'hair_bun_front',3),(18,'hair_bun_back',22),(19,'hair_long_front',3),(20,'hair_long_back',22),
(21,'hair_wild_front',3),(22,'hair_wild_back',22),(23,'hair_flat_front',3),(24,'hair_flat_back',22),
(25,'hair_crest_front',3),(26,'hair_crest_back',22),(27,'hair_wave_front',3),(28,'hair_wave_back',22),
(29,'hair_fringe_front',3),(30,'hair_fringe_back',22),(31,'hair_shag_front',3),(32,'hair_shag_back',22),
(33,'face_square_head',10),(34,'face_square_body',20),(35,'face_jaw_head',10),(36,'face_jaw_body',20),
(37,'face_oval_head',10),(38,'face_oval_body',20),(39,'face_heart_head',10),(40,'face_heart_body',20),
(41,'face_round_head',10),(42,'face_round_body',20),(43,'brows_thick',6),(44,'brows_arch',6),
(45,'brows_thin',6),(46,'brows_curve',6),(47,'eyes_round',8),(48,'eyes_narrow',8),
(49,'eyes_glow',8),(50,'nose_small',5),(51,'nose_button',5),(52,'nose_hook',5),
(53,'mouth_smile',7),(54,'mouth_grin',7),(55,'mouth_flat',7),(56,'marks_scar',9),
(57,'marks_freckles',9),(58,'marks_beard',9),(59,'hairback_long',22),(60,'hairback_braid',22),
(61,'top_tee',18),(62,'top_vneck',18),(63,'top_armor',18),(64,'top_tank',18),
(65,'top_crop',18),(66,'top_corset',18),(67,'top_plain_f',18),(68,'top_plain_m',18),
(69,'top_reset_m',18),(70,'top_reset_f',18),(71,'skirt_short',19),(72,'skirt_long',19),
(73,'shorts',19),(74,'pants_plain_f',19),(75,'pants_cargo',19),(76,'pants_plain_m',19),
(77,'suit_classic_top',18),(78,'suit_classic_legs',19),(79,'suit_stripe_top',18),(80,'suit_stripe_legs',19),
(81,'hat_band',2),(82,'hat_helmet',2),(83,'acc_earpiece',4),(84,'acc_visor',4),
(85,'detail_stripe',17),(86,'detail_bolt',17),(87,'jacket_open',13),(88,'jacket_vest',13),
(89,'belt_utility',14),(90,'belt_sash',14),(91,'belt_plain',14),(92,'gloves_short',15),
(93,'gloves_long',15),(94,'boots_combat',16),(95,'boots_high',16),(96,'boots_heel',16),
(97,'boots_knee',16),(98,'boots_flat',16),(99,'logo_star',1),(100,'logo_ring',1),
(621,'bg_sky',24),(622,'bg_city',24),(101,'bg_space_img',24),(102,'bg_sunset_img',24),
(103,'cape_short',21),(104,'cape_collar_cloak',21),(105,'cape_collar_collar',12);

INSERT INTO body_part_sets VALUES
(1,1),(2,1),(3,2),(4,2),(5,3),(6,3),(7,4),(8,4),(9,5),(10,5),
(11,6),(12,6),(13,7),(14,7),(15,8),(16,8),(17,9),(18,9),(19,10),(20,10),
(21,20),(22,20),(23,21),(24,21),(25,22),(26,22),(27,23),(28,23),(29,24),(30,24),
(31,25),(32,25),(33,11),(34,11),(35,13),(36,13),(37,30),(38,30),(39,31),(40,31),
(41,33),(42,33),(43,70),(44,71),(45,72),(46,73),(47,89),(48,91),(49,92),(50,120),
(51,121),(52,123),(53,140),(54,141),(55,142),(56,149),(57,150),(58,151),(59,160),(60,161),
(61,344),(62,345),(63,347),(64,364),(65,365),(66,368),(67,379),(68,689),(69,690),(70,691),
(71,384),(72,385),(73,386),(74,387),(75,404),(76,407),(77,420),(78,420),(79,421),(80,421),
(81,700),(82,701),(83,210),(84,211),(85,698),(86,699),(87,695),(88,710),(89,692),(90,251),
(91,252),(92,694),(93,711),(94,271),(95,273),(96,291),(97,292),(98,293),(99,696),(100,712),
(621,581),(622,582),(101,583),(102,584),(103,697),(104,713),(105,713);

-- body_part_colors: one row per (part, set colour): the part's SVG colour becomes the icon colour.
CREATE TEMP TABLE part_svg_color (part_id INTEGER, svg_color INTEGER);
INSERT INTO part_svg_color VALUES
(1,0x222222),(2,0x222222),(3,0x663300),(4,0x663300),(5,0xFFCC33),(6,0xFFCC33),(7,0xCC3300),(8,0xCC3300),
(9,0x999999),(10,0x999999),(11,0x3366CC),(12,0x3366CC),(13,0x222222),(14,0x222222),(15,0x663300),(16,0x663300),
(17,0xFFCC33),(18,0xFFCC33),(19,0xCC3300),(20,0xCC3300),(21,0x999999),(22,0x999999),(23,0x3366CC),(24,0x3366CC),
(25,0x222222),(26,0x222222),(27,0x663300),(28,0x663300),(29,0xFFCC33),(30,0xFFCC33),(31,0xCC3300),(32,0xCC3300),
(33,0xFFCC99),(34,0xFFCC99),(35,0xFFDDBB),(36,0xFFDDBB),(37,0xCC9966),(38,0xCC9966),(39,0xFFCC99),(40,0xFFCC99),
(41,0xFFDDBB),(42,0xFFDDBB),(43,0x222222),(44,0x663300),(45,0x222222),(46,0xFFCC33),(47,0x336699),(48,0x339933),
(49,0x666666),(50,0xCC9966),(51,0xCC9966),(52,0x996633),(53,0xCC3333),(54,0xFFFFFF),(55,0x993333),(56,0x993333),
(57,0xCC6633),(58,0x663300),(59,0x663300),(60,0xCC3300),(61,0xCC0000),(62,0x0033CC),(63,0x009933),(64,0xFFCC00),
(65,0x111111),(66,0xFFFFFF),(67,0xCC0000),(68,0x0033CC),(69,0x009933),(70,0xFFCC00),(71,0x0033CC),(72,0x111111),
(73,0x666666),(74,0x0033CC),(75,0x111111),(76,0x666666),(77,0x0033CC),(78,0x0033CC),(79,0xCC0000),(80,0xCC0000),
(81,0xCC0000),(82,0x999999),(83,0x111111),(84,0x3366CC),(85,0xFFCC00),(86,0xFFCC00),(87,0x111111),(88,0x663300),
(89,0x663300),(90,0xFFCC00),(91,0x111111),(92,0x111111),(93,0xCC0000),(94,0x111111),(95,0x663300),(96,0x111111),
(97,0x663300),(98,0x111111),(99,0xFFCC00),(100,0xFFFFFF),(621,0x66CCFF),(622,0x666699),(101,0x000033),(102,0xFF6633),
(103,0xCC0000),(104,0x0033CC),(105,0x0033CC);
INSERT INTO body_part_colors
  SELECT ps.part_id, ps.set_id, c._id, 0x01000000 + p.svg_color, c.icon_color
  FROM body_part_sets ps, body_set_colors c, part_svg_color p
  WHERE c.set_id = ps.set_id AND p.part_id = ps.part_id ORDER BY ps.part_id, c._id;
