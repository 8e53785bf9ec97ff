-- Data of the tests: one institution and course, two students, employees, documents and requests
INSERT INTO tbinstituic (cd_instituic, ds_instituic, ds_inst_abr) VALUES (1, 'Escola Superior', 'ES');
INSERT INTO cursos (cd_curso, nm_curso, cd_instituic) VALUES (10, 'Informática', 1);
INSERT INTO tblectivo (cd_lectivo, dt_inicio, dt_fim) VALUES ('202627', DATE '2026-09-01', DATE '2027-08-31');
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (1, 'Ana Silva', 'Ana Maria Silva', 'ana@example.org');
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (2, 'Bruno Costa', 'Bruno Costa', 'bruno@example.org');
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (3, 'Carla Dias', 'Carla Dias', 'carla@example.org', 'carla@es.pt');
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (4, 'Daniel Reis', 'Daniel Reis', 'daniel@example.org', 'daniel@es.pt');
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (10, 1001, 501, 1);
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (10, 1002, 502, 2);
INSERT INTO histalun (cd_curso, cd_aluno, cd_lectivo, ciclo) VALUES (10, 1001, '202627', 1);
INSERT INTO histalun (cd_curso, cd_aluno, cd_lectivo, ciclo) VALUES (10, 1002, '202627', 1);
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo) VALUES (50, 601, 'S', 'N', 3);
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo) VALUES (51, 602, 'S', 'N', 4);
INSERT INTO contascorrentes (nr_conta, cd_curso, cd_aluno, estado) VALUES (700, 10, 1001, 'A');
INSERT INTO tbemolume (cd_emolume, ds_emolume, cd_publico, activo, valor) VALUES (1, 'Certidão', 'S', 'S', 10.00);
INSERT INTO tbemolume (cd_emolume, ds_emolume, cd_publico, activo, valor) VALUES (2, 'Declaração', 'S', 'S', 5.00);
INSERT INTO tbgrupo_documentos (cd_grupo_documento, descricao, publico) VALUES (1, 'Certidões', 'S');
INSERT INTO tbgrupo_documentos (cd_grupo_documento, descricao, publico) VALUES (2, 'Declarações', 'S');
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, cd_emolumento, publico, tipo_cobranca, cd_instituicao) VALUES (100, 'Certidão de matrícula', 1, 1, 'S', 'F', 1);
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, cd_emolumento, publico, tipo_cobranca, cd_instituicao) VALUES (101, 'Declaração de frequência', 2, 2, 'S', 'F', 1);
INSERT INTO tbmodo_entrega (cd_modo_entrega, descricao, disp_via_email) VALUES (1, 'Presencial', 'N');
INSERT INTO assoc_grupos_modo_entrega (id_assoc_grupo_modo_entrega, cd_grupo_documento, cd_modo_entrega) VALUES (1, 1, 1);
INSERT INTO assoc_grupos_modo_entrega (id_assoc_grupo_modo_entrega, cd_grupo_documento, cd_modo_entrega) VALUES (2, 2, 1);
-- Ana's orders: 200 (a concluded request with a stored document, one awaiting issue), 201 (awaiting payment)
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo, nr_conta) VALUES (200, TIMESTAMP '2026-12-01 10:00:00', 1, 700);
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo, nr_conta) VALUES (201, TIMESTAMP '2026-12-02 10:00:00', 1, 700);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, valor, cd_modo_entrega) VALUES (300, 200, 100, 6, 10, 1001, 10.00, 1);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, valor, cd_modo_entrega) VALUES (301, 200, 101, 1, 10, 1001, 5.00, 1);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, valor, cd_modo_entrega) VALUES (302, 201, 100, 2, 10, 1001, 10.00, 1);
-- Bruno's order 210
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo) VALUES (210, TIMESTAMP '2026-12-03 10:00:00', 2);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, valor, cd_modo_entrega) VALUES (310, 210, 100, 3, 10, 1002, 10.00, 1);
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (900, 'certidao.pdf', 'certidao.pdf', 'pdf', X'255044462D312E340A25454F460A');
INSERT INTO requisicao_documentos_doc (id, titulo, id_doc_digital, data, nr_requisicao) VALUES (800, 'Certidão', 900, TIMESTAMP '2026-12-05 09:00:00', 300);
INSERT INTO requisicao_documentos_obs (id_reqdoc_obs, data, observacao, publico, accao, nr_requisicao, cd_funcionario) VALUES (850, TIMESTAMP '2026-12-05 09:00:00', 'Documento emitido', 'S', 'CL', 300, 50);
INSERT INTO requisicao_documentos_obs (id_reqdoc_obs, data, observacao, publico, accao, nr_requisicao, cd_funcionario) VALUES (851, TIMESTAMP '2026-12-05 09:05:00', 'Nota interna', 'N', '', 300, 50);
INSERT INTO hist_alt_sit_doc (id, dt_alteracao, cd_sit_ant, cd_sit_nova, nr_requisicao, cd_curso, cd_aluno) VALUES (860, TIMESTAMP '2026-12-01 10:00:00', NULL, 1, 300, 10, 1001);
INSERT INTO hist_alt_sit_doc (id, dt_alteracao, cd_sit_ant, cd_sit_nova, nr_requisicao, cd_funcionario) VALUES (861, TIMESTAMP '2026-12-05 09:00:00', 1, 6, 300, 50);
INSERT INTO itemscc (nr_conta, item_conta, ds_item, vl_total, vl_pago, tipo_id_origem, id_origem, anulado) VALUES (700, 1, 'Certidão de matrícula', 10.00, 10.00, 3, 300, 'N');
INSERT INTO itemscc (nr_conta, item_conta, ds_item, vl_total, vl_pago, tipo_id_origem, id_origem, anulado) VALUES (700, 2, 'Certidão de matrícula', 10.00, 0, 3, 302, 'N');
-- Anonymous access to request 300: a valid pair and an expired one
INSERT INTO consulta_documento_token (token, pin, nr_requisicao, dt_expiracao) VALUES ('tok123', '111111', 300, TIMESTAMP '2099-01-01 00:00:00');
INSERT INTO consulta_documento_token (token, pin, nr_requisicao, dt_expiracao) VALUES ('old123', '222222', 300, TIMESTAMP '2020-01-01 00:00:00');
