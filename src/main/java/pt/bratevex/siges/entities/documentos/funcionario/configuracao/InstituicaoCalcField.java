/*
 * Shows which institution a document configuration belongs to, falling back to the
 * "configuracaoGeral" message when it has none.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.utils.config.ConfigurationException;

public class InstituicaoCalcField extends AbstractCalcField {

    private Map<String, String> messages;
    
    public InstituicaoCalcField(Map<String, String> messages) {
        this.messages = messages;
    }
    
    @Override
    public String getOrderByField() {
        // Sorting uses the institution description reached through the foreign key, the same text
        // getValue puts first.
        return ConfigDocumentos.FK().tableInstituic().DESCINSTITUIC();
    }

    @Override
    public String getValue(Object record, String calcFieldID)
            throws ConfigurationException {

        ConfigDocumentos configDocumentos = (ConfigDocumentos) record;
        String result = messages.get("configuracaoGeral");
        // Example: institution id 3 described as "ABC" yields "ABC (3)"; a null id keeps the
        // message.
        if(configDocumentos.getTableInstituicId() != null) {
            result = configDocumentos.getTableInstituic().getDescInstituic() + " (" + configDocumentos.getTableInstituicId() + ")";
        }
        
        return result;
    }
}
