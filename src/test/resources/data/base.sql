-- Data of the tests: an institution, a course, two students and their requests
INSERT INTO tbinstituic (cd_instituic, ds_instituic, ds_inst_abr) VALUES (1, 'Escola Superior', 'ES');
INSERT INTO cursos (cd_curso, nm_curso, cd_instituic) VALUES (10, 'Informática', 1);
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (1, 'Ana Silva', 'Ana Maria Silva', 'ana@example.org');
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (2, 'Bruno Costa', 'Bruno Costa', 'bruno@example.org');
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (10, 1001, 501, 1);
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (10, 1002, 502, 2);
INSERT INTO tbgrupo_documentos (cd_grupo_documento, descricao) VALUES (1, 'Certidões');
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo) VALUES (100, 'Certidão de matrícula', 1);
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo) VALUES (200, TIMESTAMP '2026-12-01 10:00:00', 1);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno) VALUES (300, 200, 100, 6, 10, 1001);
INSERT INTO consulta_documento_token (token, pin, nr_requisicao, dt_expiracao) VALUES ('tok123', '111111', 300, TIMESTAMP '2099-01-01 00:00:00');
INSERT INTO consulta_documento_token (token, pin, nr_requisicao, dt_expiracao) VALUES ('old123', '222222', 300, TIMESTAMP '2020-01-01 00:00:00');
