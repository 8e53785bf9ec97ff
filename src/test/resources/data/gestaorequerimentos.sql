-- Staff process petitions (issue 8), over requerimentos.sql: two employees and two petitions of teacher Teresa
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (8001, 'Paula Nunes', 'Paula Nunes', 'paula@example.org', 'paula@es.pt');
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (8002, 'Rui Alves', 'Rui Alves', 'rui@example.org', 'rui@es.pt');
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo, cd_instituicao) VALUES (8001, 8011, 'S', 'N', 8001, 1);
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo, cd_instituicao) VALUES (8002, 8012, 'S', 'N', 8002, 1);
INSERT INTO tbgraus_curso (cd_grau, ds_grau, cd_activo, ciclo) VALUES (8001, 'Licenciatura', 'S', 1);
UPDATE cursos SET cd_publico = 'S', cd_grau1 = 8001 WHERE cd_curso = 10;
UPDATE histalun SET cd_a_s_cur = '2', dt_matric = DATE '2026-09-15' WHERE cd_curso = 10 AND cd_aluno = 1001;
-- Teresa's petitions, both Paula's: 8100 submitted, its mandatory document missing; 8101 in processing, its mandatory document delivered
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, cd_docente, motivo, valor, id_individuo, cd_requerimento, cd_situacao, cd_funcionario) VALUES (8100, TIMESTAMP '2026-12-10 10:00:00', 'D', 5001, 5000, 'Formação pedagógica', 15.00, 5000, 5001, 1, 8001);
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, cd_docente, motivo, valor, id_individuo, cd_requerimento, cd_situacao, cd_funcionario) VALUES (8101, TIMESTAMP '2026-12-11 10:00:00', 'D', 5001, 5000, 'Mestrado anterior', 15.00, 5000, 5001, 3, 8001);
INSERT INTO requerimento_docs (id_reqto_docs, id_requerimento, id_tbreqto_docs) VALUES (8100, 8100, 5000);
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (8000, 'diploma.pdf', 'diploma.pdf', 'pdf', X'255044462D312E340A25454F460A');
INSERT INTO requerimento_docs (id_reqto_docs, id_documento, id_requerimento, id_tbreqto_docs) VALUES (8101, 8000, 8101, 5000);
INSERT INTO hist_alt_sit_req (id, dt_alteracao, cd_sit_ant, cd_sit_nova, id_requerimento, cd_docente) VALUES (8100, TIMESTAMP '2026-12-10 10:00:00', NULL, 1, 8100, 5000);
