-- Data of the staff's management of document requests (ids 6000-6999), over base.sql: three employees
-- (execution, supervision, certification), a student of a second course, a document certified personally,
-- a document with a template (batch generation allowed), a delivery mode with its own final situation, and
-- requests in each situation the actions start from
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (6001, 'Rosa Gomes', 'Rosa Gomes', 'rosa@example.org', 'rosa@es.pt');
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (6002, 'Sérgio Lopes', 'Sérgio Lopes', 'sergio@example.org', 'sergio@es.pt');
INSERT INTO individuo (id_individuo, nome, nm_completo, email, email_inst) VALUES (6003, 'Tiago Martins', 'Tiago Martins', 'tiago@example.org', 'tiago@es.pt');
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (6010, 'Helena Rocha', 'Helena Sousa Rocha', 'helena@example.org');
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo) VALUES (6001, 6001, 'S', 'N', 6001);
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo) VALUES (6002, 6002, 'S', 'N', 6002);
INSERT INTO funcionarios (cd_funcionario, id_funcionario, activo, docente, id_individuo) VALUES (6003, 6003, 'S', 'N', 6003);
-- A second-cycle course and its student (school-year record with curricular year and enrolment date)
INSERT INTO tbgraus_curso (cd_grau, ds_grau, cd_activo, ciclo) VALUES (6001, 'Mestrado', 'S', 2);
INSERT INTO cursos (cd_curso, nm_curso, cd_publico, cd_grau1, cd_instituic) VALUES (6010, 'Gestão', 'S', 6001, 1);
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (6010, 6010, 6010, 6010);
INSERT INTO histalun (cd_curso, cd_aluno, cd_lectivo, ciclo, cd_a_s_cur, dt_matric) VALUES (6010, 6010, '202627', 2, '2', DATE '2026-09-15');
INSERT INTO contascorrentes (nr_conta, cd_curso, cd_aluno, estado) VALUES (6700, 6010, 6010, 'A');
-- A custom final situation (sent by post), the delivery mode that ends in it
INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar) VALUES (6014, 'Enviado por correio', 'N', 'N', 'N', 'N');
INSERT INTO tbmodo_entrega (cd_modo_entrega, descricao, disp_via_email, cd_situacao_requisicao) VALUES (6001, 'Correio', 'N', 6014);
INSERT INTO assoc_grupos_modo_entrega (id_assoc_grupo_modo_entrega, cd_grupo_documento, cd_modo_entrega) VALUES (6001, 1, 6001);
-- Documents: 6100 is certified by a personal signature (signer Tiago), 6101 is generated from a template and may be generated in batch
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, publico, tipo_cobranca, req_certificacao, cd_instituicao) VALUES (6100, 'Certificado de habilitações', 1, 'S', 'F', 'P', 1);
INSERT INTO tbdocumentos_func_assinar (id, cd_funcionario, cd_documento) VALUES (6100, 6003, 6100);
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, publico, tipo_cobranca, permite_geracao_lote, cd_instituicao) VALUES (6101, 'Declaração de inscrição', 2, 'S', 'F', 'S', 1);
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (6900, 'declaracao.jrxml', 'declaracao.jrxml', 'jrxml', STRINGTOUTF8('<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" name="declaracao" pageWidth="595" pageHeight="842" columnWidth="515" leftMargin="40" rightMargin="40" topMargin="40" bottomMargin="40"><parameter name="DOCUMENTO" class="java.lang.String"/><parameter name="NOME_COMPLETO" class="java.lang.String"/><title><band height="20"><textField><reportElement x="0" y="0" width="515" height="16"/><textFieldExpression><![CDATA[$P{DOCUMENTO} + " de " + $P{NOME_COMPLETO}]]></textFieldExpression></textField></band></title></jasperReport>'));
INSERT INTO tbdocumentos_templates (id, titulo, ativo, template_id, cd_documento) VALUES (6900, 'Declaração', 'S', 6900, 6101);
-- A stored PDF for the requests that have a document
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (6901, 'concluir.pdf', 'concluir.pdf', 'pdf', X'255044462D312E340A25454F460A');
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (6902, 'certificado.pdf', 'certificado.pdf', 'pdf', X'255044462D312E340A25454F460A');
-- Ana's order 6200: a request for each action (situations: 3 validation, 1 issue, 6 concluded, 7 certification, 6014 custom)
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo, nr_conta) VALUES (6200, TIMESTAMP '2026-12-10 10:00:00', 1, 700);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega) VALUES (6300, 6200, 101, 3, 10, 1001, 1);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega) VALUES (6301, 6200, 101, 3, 10, 1001, 1);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega) VALUES (6302, 6200, 101, 1, 10, 1001, 1);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario, id_documento_digital) VALUES (6303, 6200, 101, 1, 10, 1001, 1, 6001, 6901);
INSERT INTO requisicao_documentos_doc (id, titulo, id_doc_digital, data, nr_requisicao) VALUES (6803, 'Declaração de frequência', 6901, TIMESTAMP '2026-12-11 09:00:00', 6303);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario) VALUES (6304, 6200, 101, 6, 10, 1001, 6001, 6001);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario) VALUES (6305, 6200, 101, 6, 10, 1001, 1, 6001);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario) VALUES (6306, 6200, 101, 6014, 10, 1001, 6001, 6001);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario, id_documento_digital) VALUES (6307, 6200, 6100, 7, 10, 1001, 1, 6001, 6902);
INSERT INTO requisicao_documentos_doc (id, titulo, id_doc_digital, data, nr_requisicao) VALUES (6807, 'Certificado de habilitações', 6902, TIMESTAMP '2026-12-11 09:00:00', 6307);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario) VALUES (6308, 6200, 6101, 1, 10, 1001, 1, 6001);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega) VALUES (6309, 6200, 101, 3, 10, 1001, 1);
-- Helena's urgent request (second-cycle course), taken by Sérgio
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo, nr_conta) VALUES (6210, TIMESTAMP '2026-11-20 10:00:00', 6010, 6700);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, urgente, cd_funcionario) VALUES (6310, 6210, 100, 1, 6010, 6010, 1, 'S', 6002);
INSERT INTO hist_alt_sit_doc (id, dt_alteracao, cd_sit_ant, cd_sit_nova, nr_requisicao, cd_curso, cd_aluno) VALUES (6860, TIMESTAMP '2026-11-20 10:00:00', NULL, 3, 6310, 6010, 6010);
INSERT INTO hist_alt_sit_doc (id, dt_alteracao, cd_sit_ant, cd_sit_nova, nr_requisicao, cd_funcionario) VALUES (6861, TIMESTAMP '2026-11-21 11:30:00', 3, 1, 6310, 6002);
