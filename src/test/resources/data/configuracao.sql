-- Configuration by staff (issue 9): employee 9001 (Helena), student types (Ana holds 9001), a public institution 9001
-- with a course and a fee, a degree, a delivery mode and a school year for petitions
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (9001, 'Helena Rocha', 'Helena Rocha', 'helena@example.org');
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo, cd_instituicao) VALUES (9001, 9001, 'S', 'N', 9001, 1);
INSERT INTO tbtipalu (cd_tip_alu, ds_tip_alu) VALUES (9001, 'Trabalhador-estudante');
INSERT INTO tbtipalu (cd_tip_alu, ds_tip_alu) VALUES (9002, 'Atleta');
INSERT INTO hist_periodos (id, cd_periodo, cd_curso, cd_aluno, cd_lectivo) VALUES (9001, 'A', 10, 1001, '202627');
INSERT INTO tipaluno (id_hist_periodo, cd_tip_alu) VALUES (9001, 9001);
INSERT INTO tbgraus_curso (cd_grau, ds_grau, cd_activo, ciclo) VALUES (9001, 'Licenciatura', 'S', 1);
INSERT INTO tbinstituic (cd_instituic, ds_instituic, ds_inst_abr, cd_publico) VALUES (9001, 'Escola de Gestão', 'EG', 'S');
INSERT INTO cursos (cd_curso, nm_curso, cd_publico, cd_grau1, cd_instituic) VALUES (9001, 'Gestão', 'S', 9001, 9001);
INSERT INTO ifinanceira (id_ifinanceira, ds_ifinanceira) VALUES (9001, 'Tesouraria da Escola de Gestão');
INSERT INTO associacao_if_is (id, id_ifinanceira, cd_instituic) VALUES (9001, 9001, 9001);
INSERT INTO tbemolume (cd_emolume, ds_emolume, cd_publico, activo, valor, id_ifinanceira) VALUES (9001, 'Taxa de gestão', 'S', 'S', 7.50, 9001);
INSERT INTO tbmodo_entrega (cd_modo_entrega, descricao, disp_via_email) VALUES (9001, 'Correio eletrónico', 'S');
INSERT INTO tblectivo (cd_lectivo, dt_inicio, dt_fim) VALUES ('202526', DATE '2025-09-01', DATE '2026-08-31');
