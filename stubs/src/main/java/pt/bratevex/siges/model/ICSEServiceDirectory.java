/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * ICSEServiceDirectory, with only the data sets the module calls.
 */
package pt.bratevex.siges.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.TableGrausCurso;
import pt.bratevex.siges.model.data.cse.TableLectivo;
import pt.bratevex.siges.model.data.cse.TableTipalu;

/**
 * The data sets of the students (CSE) area.
 */
public interface ICSEServiceDirectory {

	IDataSet<Alunos> getAlunosDataSet();

	IDataSet<Cursos> getCursosDataSet();

	IDataSet<Histalun> getHistalunDataSet();

	IDataSet<TableGrausCurso> getTableGrausCursoDataSet();

	IDataSet<TableLectivo> getTableLectivoDataSet();

	IDataSet<TableTipalu> getTableTipaluDataSet();
}
