/*
 * Builds the student identifier for a Histalun row, with its school year and a display name
 * prefixed by the student code.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.siges.entities.calcfields.AbstractInfoAlunoCalcField;
import pt.bratevex.siges.entities.calcfields.AlunoIdentifier;
import pt.bratevex.siges.model.data.cse.Histalun;

/**
 * Calculation field to show information relative to the student of a {@link Histalun} record.
 *
 */
public class InfoAlunoGerarLoteCalcField extends AbstractInfoAlunoCalcField {

    public InfoAlunoGerarLoteCalcField(IDIFSession session) {
        super(session);
    }

    @Override
    public AlunoIdentifier getAlunoData(Object record) {
        // A null record yields a null identifier instead of failing on the cast.
        if(record == null){
            return null;
        }

        Histalun histalun = (Histalun) record;
        AlunoIdentifier identifier = new AlunoIdentifier(histalun.getAlunos());
        identifier.setCodeLetivo(histalun.getId().getCodeLectivo());

        // For student code 1234, the name becomes "[1234] " followed by the individual's full
        // name.
        identifier.setNome("[" + histalun.getId().getCodeAluno() + "] " + histalun.getAlunos().getIndividuo().getNameCompleto());
        return identifier;
    }

    @Override
    public String getOrderByField() {
        // The column sorts by the full name of the student's individual.
        return Histalun.FK().alunos().individuo().NAMECOMPLETO();
    }
}
