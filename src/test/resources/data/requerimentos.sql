-- Petitions (issue 5): a teacher, two kinds of petition (a free one for students; a paid one, with a mandatory document, for students and teachers), and petitions of Ana and Bruno
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (5000, 'Teresa Gomes', 'Teresa Maria Gomes', 'teresa@example.org');
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo, cd_instituicao) VALUES (5000, 5001, 'S', 'S', 5000, 1);
INSERT INTO tbemolume (cd_emolume, ds_emolume, cd_publico, activo, valor) VALUES (5000, 'Creditação', 'S', 'S', 15.00);
INSERT INTO tbrequerimento (cd_requerimento, ds_requerimento, resumo, activo, cd_instituicao) VALUES (5000, 'Revisão de prova', 'Revisão da classificação de uma prova', 'S', 1);
INSERT INTO tbrequerimento (cd_requerimento, ds_requerimento, resumo, activo, cd_emolume, limite_dias_pag, cd_instituicao) VALUES (5001, 'Creditação de competências', 'Creditação de formação anterior', 'S', 5000, 10, 1);
INSERT INTO tbrequerimento_disp (id_reqto_disp, perfil, cd_requerimento) VALUES (5000, 'A', 5000);
INSERT INTO tbrequerimento_disp (id_reqto_disp, perfil, cd_requerimento) VALUES (5001, 'A', 5001);
INSERT INTO tbrequerimento_disp (id_reqto_disp, perfil, cd_requerimento) VALUES (5002, 'D', 5001);
INSERT INTO tbrequerimento_docs (id_reqto_docs, ds_documento, obrigatorio, ativo, cd_requerimento) VALUES (5000, 'Certificado de habilitações', 'S', 'S', 5001);
INSERT INTO tbrequerimento_docs (id_reqto_docs, ds_documento, obrigatorio, ativo, cd_requerimento) VALUES (5001, 'Programa das unidades curriculares', 'N', 'S', 5001);
-- Ana's petitions: 5100 submitted, 5101 in processing, 5102 invalid (its mandatory document not delivered, paid); Bruno's 5103
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, motivo, valor, id_individuo, cd_requerimento, cd_situacao) VALUES (5100, TIMESTAMP '2026-12-01 10:00:00', 'A', 501, 'Prova de Álgebra', 0, 1, 5000, 1);
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, motivo, valor, id_individuo, cd_requerimento, cd_situacao) VALUES (5101, TIMESTAMP '2026-12-05 10:00:00', 'A', 501, 'Prova de Física', 0, 1, 5000, 3);
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, motivo, valor, id_individuo, nr_conta, cd_requerimento, cd_situacao) VALUES (5102, TIMESTAMP '2026-12-08 10:00:00', 'A', 501, 'Curso anterior', 15.00, 1, 700, 5001, 4);
INSERT INTO requerimento (id_requerimento, dt_requerimento, perfil, cd_perfil, motivo, valor, id_individuo, cd_requerimento, cd_situacao) VALUES (5103, TIMESTAMP '2026-12-02 10:00:00', 'A', 502, 'Prova de Química', 0, 2, 5000, 1);
INSERT INTO requerimento_docs (id_reqto_docs, id_requerimento, id_tbreqto_docs) VALUES (5100, 5102, 5000);
INSERT INTO requerimento_docs (id_reqto_docs, id_requerimento, id_tbreqto_docs) VALUES (5101, 5102, 5001);
INSERT INTO requerimento_obs (id_reqto_obs, data, observacao, publico, id_requerimento, cd_funcionario) VALUES (5100, TIMESTAMP '2026-12-09 09:00:00', 'Falta o certificado de habilitações', 'S', 5102, 50);
INSERT INTO requerimento_obs (id_reqto_obs, data, observacao, publico, id_requerimento, cd_funcionario) VALUES (5101, TIMESTAMP '2026-12-09 09:05:00', 'Nota interna', 'N', 5102, 50);
INSERT INTO hist_alt_sit_req (id, dt_alteracao, cd_sit_ant, cd_sit_nova, id_requerimento, cd_curso, cd_aluno) VALUES (5100, TIMESTAMP '2026-12-08 10:00:00', NULL, 1, 5102, 10, 1001);
INSERT INTO hist_alt_sit_req (id, dt_alteracao, cd_sit_ant, cd_sit_nova, id_requerimento, cd_funcionario) VALUES (5101, TIMESTAMP '2026-12-09 09:00:00', 1, 4, 5102, 50);
INSERT INTO itemscc (nr_conta, item_conta, ds_item, vl_total, vl_pago, tipo_id_origem, id_origem, anulado) VALUES (700, 5000, 'Creditação de competências', 15.00, 15.00, 5, 5102, 'N');
