-- Data of the digital signatures (ids 6000-6999), over base.sql and gestaodocumentos.sql: Ana's order 6220 with two
-- requests of the personally certified document 6100 whose signature was asked of Tiago (pending): 6311 has two
-- files, one not yet signed and one signed outside; 6312 has one file, signed outside
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (6911, 'parte1.pdf', 'parte1.pdf', 'pdf', X'255044462D312E340A25454F460A');
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (6912, 'parte2.pdf', 'parte2.pdf', 'pdf', STRINGTOUTF8('%PDF-1.4' || CHAR(10) || '%%SignedField:SignatureAddedByBratevex externo' || CHAR(10)));
INSERT INTO DIF_DOCUMENTOS (ID, NAME, FILE_NAME, MIME_TYPE, BYTES) VALUES (6913, 'certificado.pdf', 'certificado.pdf', 'pdf', STRINGTOUTF8('%PDF-1.4' || CHAR(10) || '%%SignedField:SignatureAddedByBratevex externo' || CHAR(10)));
INSERT INTO pedido_requisicoes (id_pedido, dt_pedido, id_individuo, nr_conta) VALUES (6220, TIMESTAMP '2026-12-10 11:00:00', 1, 700);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario, id_documento_digital) VALUES (6311, 6220, 6100, 12, 10, 1001, 1, 6001, 6911);
INSERT INTO requisicao_documentos_doc (id, titulo, id_doc_digital, data, nr_requisicao) VALUES (6811, 'Certificado - parte 1', 6911, TIMESTAMP '2026-12-11 09:00:00', 6311);
INSERT INTO requisicao_documentos_doc (id, titulo, id_doc_digital, data, nr_requisicao) VALUES (6812, 'Certificado - parte 2', 6912, TIMESTAMP '2026-12-11 09:01:00', 6311);
INSERT INTO requisicao_documentos (nr_requisicao, id_pedido, cd_documento, cd_situacao_requisicao, cd_curso, cd_aluno, cd_modo_entrega, cd_funcionario, id_documento_digital) VALUES (6312, 6220, 6100, 12, 10, 1001, 1, 6001, 6913);
INSERT INTO requisicao_documentos_doc (id, titulo, id_doc_digital, data, nr_requisicao) VALUES (6813, 'Certificado de habilitações', 6913, TIMESTAMP '2026-12-11 09:00:00', 6312);
INSERT INTO pedido_assinatura_documento (id, dt_pedido, estado, cd_funcionario, nr_requisicao) VALUES (6400, TIMESTAMP '2026-12-11 10:00:00', 'Pendente', 6003, 6311);
INSERT INTO pedido_assinatura_documento (id, dt_pedido, estado, cd_funcionario, nr_requisicao) VALUES (6401, TIMESTAMP '2026-12-11 10:00:00', 'Pendente', 6003, 6312);
