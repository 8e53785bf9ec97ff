-- A petition and an alert of a change of its situation
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, cd_situacao, id_individuo, ROWID) VALUES (1500, TIMESTAMP '2026-12-04 10:00:00', 'A', 501, 3, 1, 'RQ1500');
INSERT INTO sigesalerts (id, tablename, tablerowid, dt_alert) VALUES (1500, 'DOCUMENTOS.T_REQUERIMENTO', 'RQ1500', TIMESTAMP '2026-12-04 10:00:00');
